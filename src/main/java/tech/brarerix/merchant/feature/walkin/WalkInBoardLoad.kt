/*
 * Fetches the table board and keeps its floor and zone selection consistent with the reply. reload
 * launches one coroutine in the caller's scope. That coroutine flags loading, calls posTables and
 * publishes tables, zones and floors. It then clears selection keys that no longer match and hands
 * the fresh tables to focusInitialIfNeeded for a one-time jump to a requested table.
 * loadQrcodePayload suspends in whatever scope calls it and reports failure through message rather
 * than error.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.models.PosTableQrcodePayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** Loads the table board into the board states, launched in the receiver scope. */
internal fun CoroutineScope.reload(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    tables: MutableState<List<PosTableItem>>,
    zones: MutableState<List<PosDineInZone>>,
    floors: MutableState<List<PosDineInFloor>>,
    selectedFloorKey: MutableState<String>,
    selectedZoneKey: MutableState<String>,
    boardMessage: MutableState<String?>,
    initialResourceId: Int?,
    didFocusInitial: MutableState<Boolean>,
    openTarget: MutableState<PosTableItem?>,
    message: MutableState<String?>,
) {
    launch {
        loading.value = true
        error.value = null
        runCatching { api.posTables() }
            .onSuccess {
                tables.value = it.tables
                zones.value = it.zones
                floors.value = it.floors
                // The floor key is checked first because the zone check below reads
                // selectedFloorKey, which this step may have just reset to empty; an empty key is
                // never checked.
                if (selectedFloorKey.value.isNotEmpty() && floors.value.none { floor -> floor.floorKey == selectedFloorKey.value }) {
                    selectedFloorKey.value = ""
                }
                // A zone key survives only if that zone is listed for the current floor, so a zone
                // left over from another floor is cleared instead of filtering the board to
                // nothing.
                if (
                    selectedZoneKey.value.isNotEmpty() &&
                    walkInZonesForFloor(it.zones, selectedFloorKey.value).none { zone -> zone.zoneKey == selectedZoneKey.value }
                ) {
                    selectedZoneKey.value = ""
                }
                boardMessage.value = it.message
                focusInitialIfNeeded(it.tables, initialResourceId, didFocusInitial, openTarget, message)
            }
            .onFailure { error.value = it.message ?: "加载失败" }
        // Runs after either outcome, so the spinner stops on success and on a caught failure
        // alike.
        loading.value = false
    }
}

// 首次加载成功后聚焦 initialResourceId 对应的桌（仅一次）：
// 空闲桌打开开台表单，已占用桌给出提示；不在列表内则忽略。
private fun focusInitialIfNeeded(
    list: List<PosTableItem>,
    initialResourceId: Int?,
    didFocusInitial: MutableState<Boolean>,
    openTarget: MutableState<PosTableItem?>,
    message: MutableState<String?>,
) {
    if (didFocusInitial.value) return
    val id = initialResourceId ?: return
    // didFocusInitial is set only once the table is found, so a reload that does not list it
    // leaves the focus pending for a later reload.
    val target = list.firstOrNull { t -> t.resourceId == id } ?: return
    didFocusInitial.value = true
    // A table counts as free only when it is neither marked occupied nor tied to an order.
    // Otherwise the message is built, and with no order number "A01 已开台 · " is trimmed to "A01
    // 已开台".
    if (target.posStatus != "occupied" && target.orderId == null) {
        openTarget.value = target
        return
    }
    // 已占用：给出提示
    message.value = "${target.name ?: "桌台"} 已开台 · ${target.orderNumber ?: ""}".trimEnd(' ', '·')
}

/** Generates the table's code into payload; a failure goes to message. */
internal suspend fun loadQrcodePayload(
    loading: MutableState<Boolean>,
    api: MerchantConsoleApi,
    table: PosTableItem,
    payload: MutableState<PosTableQrcodePayload?>,
    message: MutableState<String?>,
) {
    // The loading flag covers only the request; payload keeps its old value when the call fails.
    loading.value = true
    runCatching { api.generatePosTableQrcode(table.resourceId) }
        .onSuccess { payload.value = it }
        .onFailure { message.value = it.message ?: "生成桌码失败" }
    loading.value = false
}

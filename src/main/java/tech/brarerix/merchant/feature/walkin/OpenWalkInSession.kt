/*
 * Opens a POS session for a table through the API. On success it clears openTarget, posts a
 * confirmation and reloads the board through scope.reload; on failure it only sets message.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosOpenSessionBody
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun openWalkInSession(
    api: MerchantConsoleApi,
    item: PosTableItem,
    guests: MutableState<String>,
    contact: MutableState<String>,
    openTarget: MutableState<PosTableItem?>,
    message: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    tables: MutableState<List<PosTableItem>>,
    zones: MutableState<List<PosDineInZone>>,
    floors: MutableState<List<PosDineInFloor>>,
    selectedFloorKey: MutableState<String>,
    selectedZoneKey: MutableState<String>,
    boardMessage: MutableState<String?>,
    initialResourceId: Int?,
    didFocusInitial: MutableState<Boolean>
): Unit {
    runCatching {
        // A guest count that is not an integer, such as "" or "3人", falls back to 2, while "4"
        // gives 4. Contact is trimmed and sent as null when blank.
        api.openPosSession(
            PosOpenSessionBody(
                item.resourceId,
                guests.value.toIntOrNull() ?: 2,
                contact.value.trim().ifBlank { null }
            )
        )
    }.onSuccess {
        openTarget.value = null
        message.value = "已开台"
        scope.reload(
            loading,
            error,
            api,
            tables,
            zones,
            floors,
            selectedFloorKey,
            selectedZoneKey,
            boardMessage,
            initialResourceId,
            didFocusInitial,
            openTarget,
            message
        )
    }.onFailure {
        // Failure keeps openTarget set and skips the reload. It shows the exception's message, or
        // a fixed fallback when that is null.
        message.value = it.message ?: "开台失败"
    }
}

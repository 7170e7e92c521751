/*
 * Confirms that an order's table has been released and, only on success, posts a confirmation
 * message before calling reload with the shared board state; on failure it posts the exception
 * message or a fixed fallback. It follows closeSession step for step except for the API call and
 * the message texts.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Confirms the table release for the order and reloads the board on success.
 */
internal suspend fun CoroutineScope.confirmRelease(
    api: MerchantConsoleApi,
    orderId: Int?,
    messageState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    tablesState: MutableState<List<PosTableItem>>,
    zonesState: MutableState<List<PosDineInZone>>,
    floorsState: MutableState<List<PosDineInFloor>>,
    selectedFloorKeyState: MutableState<String>,
    selectedZoneKeyState: MutableState<String>,
    boardMessageState: MutableState<String?>,
    initialResourceId: Int?,
    didFocusInitialState: MutableState<Boolean>,
    openTargetState: MutableState<PosTableItem?>,
) {
    // runCatching sends both a null orderId, which fails at !!, and any exception from
    // confirmPosRelease into the onFailure branch.
    runCatching { api.confirmPosRelease(orderId!!) }
        .onSuccess {
            // The message is set before reload is called, so it is already in messageState when
            // reload starts.
            messageState.value = "已确认清台"
            reload(
                loadingState,
                errorState,
                api,
                tablesState,
                zonesState,
                floorsState,
                selectedFloorKeyState,
                selectedZoneKeyState,
                boardMessageState,
                initialResourceId,
                didFocusInitialState,
                openTargetState,
                messageState,
            )
        }
        .onFailure { e ->
            messageState.value = e.message ?: "操作失败"
        }
}

/*
 * Asks the API to close one order's table session and, only on success, posts a success message
 * and then calls reload with the shared board state; on failure it posts the exception message or
 * a fixed fallback. Results reach the screen only through the caller's MutableState holders.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Closes the table session of the order and reloads the board on success.
 */
internal suspend fun CoroutineScope.closeSession(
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
    // A null orderId throws at !! inside runCatching, so it ends in onFailure like any exception
    // from the API call.
    runCatching { api.closePosSession(orderId!!) }
        .onSuccess {
            messageState.value = "已关台"
            // The argument order of reload differs from this function's: loadingState, errorState
            // and api come first, and messageState comes last.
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
            messageState.value = e.message ?: "关台失败"
        }
}

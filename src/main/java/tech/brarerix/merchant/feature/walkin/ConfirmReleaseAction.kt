/*
 * Wraps confirmRelease as a no-argument callback. The constructor captures the scope, the API, the
 * order id and every board state holder, and each invoke launches confirmRelease in that scope
 * with them. Because the class is a () -> Unit, an instance can be handed wherever a plain click
 * handler is expected.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * All values are fixed at construction, so an instance always confirms the orderId it was built
 * with, and a different order needs a new instance.
 */
internal class ConfirmReleaseAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val orderId: Int?,
    private val messageState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val tablesState: MutableState<List<PosTableItem>>,
    private val zonesState: MutableState<List<PosDineInZone>>,
    private val floorsState: MutableState<List<PosDineInFloor>>,
    private val selectedFloorKeyState: MutableState<String>,
    private val selectedZoneKeyState: MutableState<String>,
    private val boardMessageState: MutableState<String?>,
    private val initialResourceId: Int?,
    private val didFocusInitialState: MutableState<Boolean>,
    private val openTargetState: MutableState<PosTableItem?>,
) : () -> Unit {
    /**
     * Returns at once, and each call starts its own coroutine, so two quick calls send two
     * requests.
     */
    override fun invoke() {
        scope.launch {
            // The reload runs in the screen's scope, not in this coroutine's.
            scope.confirmRelease(
                api,
                orderId,
                messageState,
                loadingState,
                errorState,
                tablesState,
                zonesState,
                floorsState,
                selectedFloorKeyState,
                selectedZoneKeyState,
                boardMessageState,
                initialResourceId,
                didFocusInitialState,
                openTargetState,
            )
        }
    }
}

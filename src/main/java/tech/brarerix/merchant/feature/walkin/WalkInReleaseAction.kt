/*
 * Turns a close-table button press into a coroutine call. The class is itself a () -> Unit, so an
 * instance can be passed straight as an onClick. It holds the order id and the board's shared
 * Compose states until it is clicked. When invoked, it launches in the held scope and hands every
 * captured value to closeSession, so that call works on the same MutableState objects the board
 * and card read.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** Click handler that runs [closeSession] for [orderId] in [scope]. */
internal class WalkInReleaseAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val orderId: Int?,
    private val message: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val tables: MutableState<List<PosTableItem>>,
    private val zones: MutableState<List<PosDineInZone>>,
    private val floors: MutableState<List<PosDineInFloor>>,
    private val selectedFloorKey: MutableState<String>,
    private val selectedZoneKey: MutableState<String>,
    private val boardMessage: MutableState<String?>,
    private val initialResourceId: Int?,
    private val didFocusInitial: MutableState<Boolean>,
    private val openTarget: MutableState<PosTableItem?>,
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so the click handler never waits for the close call to finish.
        scope.launch {
            // The arguments follow the constructor's order, except that scope becomes the
            // receiver.
            scope.closeSession(api, orderId, message, loading, error, tables, zones, floors, selectedFloorKey, selectedZoneKey, boardMessage, initialResourceId, didFocusInitial, openTarget)
        }
    }
}

/*
 * Draws one row of a lazy table list. It picks the table at the given index, decides whether it
 * counts as occupied, and renders it inside a full-width Card through WalkInTableCardContent. The
 * constructor gathers the API, the coroutine scope, the callback and all the mutable screen state,
 * so one instance can serve as the item content function. The LazyItemScope argument goes unused.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.models.PosTableQrcodePayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Row content for the table list. It reads only items[index] and passes the shared screen state on
 * to WalkInTableCardContent unchanged.
 */
class ItemContent(
    private val items: List<PosTableItem>,
    private val coroutineScope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val onOpenDining: (Int) -> Unit,
    private val initialResourceId: Int?,
    private val qrcodeTarget: MutableState<PosTableItem?>,
    private val qrcodePayload: MutableState<PosTableQrcodePayload?>,
    private val qrcodeLoading: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val openTarget: MutableState<PosTableItem?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val tables: MutableState<List<PosTableItem>>,
    private val zones: MutableState<List<PosDineInZone>>,
    private val floors: MutableState<List<PosDineInFloor>>,
    private val selectedFloorKey: MutableState<String>,
    private val selectedZoneKey: MutableState<String>,
    private val boardMessage: MutableState<String?>,
    private val didFocusInitial: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Precondition: index must lie within items, or an IndexOutOfBoundsException is thrown, so
        // the lazy list must be sized by this same list.
        val item: PosTableItem = items[index]
        // Either signal alone marks the table occupied: a status other than "occupied" with
        // orderId 12 gives true, and status "occupied" with a null orderId also gives true.
        val occupied: Boolean = item.posStatus == "occupied" || item.orderId != null
        Card(modifier = Modifier.fillMaxWidth()) {
            WalkInTableCardContent(
                item, occupied, coroutineScope, api, onOpenDining, initialResourceId, qrcodeTarget
                , qrcodePayload, qrcodeLoading, message, openTarget, loading, error, tables, zones, floors
                , selectedFloorKey, selectedZoneKey, boardMessage, didFocusInitial
            )
        }
    }
}

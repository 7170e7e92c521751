/*
 * Renders one cohost offer as a list item: a lazy list calls this object with an item index, it
 * picks that offer from the captured list and shows its content in a full-width card. The
 * coroutine scope, API client and the shared toast, loading, error and list states pass through to
 * the offer content unchanged.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantWallCohostOffer
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * The index must lie within the items list given at construction, since lookup is by plain list
 * index.
 */
private class WallCohostItem(
    private val items: List<MerchantWallCohostOffer>,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val toast: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val itemsState: MutableState<List<MerchantWallCohostOffer>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val offer = items[index]
        // The invoke parameter named scope is the LazyItemScope and hides the CoroutineScope
        // field, so the field is reached by qualifying this.
        Card(Modifier.fillMaxWidth()) { WallCohostOfferContent(offer, this@WallCohostItem.scope, api, toast, loading, error, itemsState) }
    }
}

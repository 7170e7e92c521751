/*
 * Draws one host catalog row of a lazy list: it picks the summary at the given index, builds its
 * actions with hostCatalogAction over the shared state holders, and passes both to
 * HostCatalogCard.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope

import tech.brarerix.merchant.core.models.MerchantHostBinding
import tech.brarerix.merchant.core.models.MerchantHostOrder
import tech.brarerix.merchant.core.models.MerchantHostSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class HostCatalogItem(
    private val items: List<MerchantHostSummary>,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val toast: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val bindings: MutableState<List<MerchantHostBinding>>,
    private val orders: MutableState<List<MerchantHostOrder>>,
    private val tab: MutableState<Int>,
    private val search: MutableState<String>,
    private val catalog: MutableState<List<MerchantHostSummary>>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun LazyItemScope.invoke(index: Int) {
        // Indexing throws when index is outside items, so the list must match the count given to
        // the lazy list.
        val item = items[index]
        // Remembered under scope, api and item only; the state holders are not keys, so swapping a
        // holder instance alone keeps the old actions.
        val actions = remember(scope, api, item) {
            hostCatalogAction(
                scope = scope,
                api = api,
                item = item,
                toast = toast,
                loading = loading,
                error = error,
                bindings = bindings,
                orders = orders,
                tab = tab,
                search = search,
                catalog = catalog
            )
        }
        HostCatalogCard(item = item, actions = actions)
    }
}

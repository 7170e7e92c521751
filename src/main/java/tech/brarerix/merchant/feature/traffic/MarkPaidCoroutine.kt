/*
 * Sends the mark-paid request for one placement. On success it refreshes the placements, products
 * and services through reload; if the call throws, it shows the exception message as a toast.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class MarkPaidCoroutine(
    private val api: MerchantConsoleApi,
    private val item: TrafficPlacement,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val items: MutableState<List<TrafficPlacement>>,
    private val products: MutableState<List<TrafficProduct>>,
    private val services: MutableState<List<MerchantServiceItem>>,
    private val toast: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // runCatching turns an exception from the API call into a failed Result, so the error goes
        // to the toast instead of propagating out of this coroutine.
        runCatching { api.markPaidTrafficPlacement(item.id) }
            .onSuccess {
                reload(
                    scope = scope,
                    loading = loading,
                    error = error,
                    api = api,
                    items = items,
                    products = products,
                    services = services,
                )
            }
            .onFailure { setToast(toast, it.message) }
    }
}

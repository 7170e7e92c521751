/*
 * Handles a mark-paid tap by launching MarkPaidCoroutine in the given scope and returning at once.
 * That coroutine makes the API call, then either refreshes the data or reports the failure.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class MarkPaidAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val item: TrafficPlacement,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val items: MutableState<List<TrafficPlacement>>,
    private val products: MutableState<List<TrafficProduct>>,
    private val services: MutableState<List<MerchantServiceItem>>,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Each tap launches a separate coroutine. The same scope is passed on so the reload after
        // a successful call has a scope to run in.
        scope.launch(
            block = MarkPaidCoroutine(
                api = api,
                item = item,
                scope = scope,
                loading = loading,
                error = error,
                items = items,
                products = products,
                services = services,
                toast = toast,
            )
        )
    }
}

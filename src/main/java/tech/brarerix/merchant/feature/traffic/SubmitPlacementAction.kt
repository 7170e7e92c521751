/*
 * Submits a traffic placement from a plain callback. Invoking it launches a coroutine on the given
 * scope and calls submitTrafficPlacement. On success it calls reload with the shared loading,
 * error and list states, and on failure it only sets the toast.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class SubmitPlacementAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val placement: TrafficPlacement,
    private val loading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val items: MutableState<List<TrafficPlacement>>,
    private val products: MutableState<List<TrafficProduct>>,
    private val services: MutableState<List<MerchantServiceItem>>,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The submit result is discarded, so success only triggers reload; a failure's
            // message, which may be null, goes straight to the toast.
            runCatching { api.submitTrafficPlacement(placement.id) }
                .onSuccess { reload(scope, loading, errorMessage, api, items, products, services) }
                .onFailure { toast.value = it.message }
        }
    }
}

/*
 * Wraps the payment call as a suspend block that launch can run. It forwards the API, the
 * placement and the pendingPay and toast states to payTrafficPlacement.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class TrafficPayCoroutine(
    private val api: MerchantConsoleApi,
    private val item: TrafficPlacement,
    private val pendingPay: MutableState<TrafficPayResult?>,
    private val toast: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        payTrafficPlacement(api, item, pendingPay, toast)
    }
}

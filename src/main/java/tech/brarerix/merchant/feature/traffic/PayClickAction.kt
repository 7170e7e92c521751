/*
 * Handles a pay tap by launching TrafficPayCoroutine in the given scope for this placement,
 * handing it the pendingPay and toast states; the click returns without waiting.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class PayClickAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val item: TrafficPlacement,
    private val pendingPay: MutableState<TrafficPayResult?>,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Each click starts a new coroutine, independent of any earlier one that is still running.
        scope.launch(block = TrafficPayCoroutine(api, item, pendingPay, toast))
    }
}

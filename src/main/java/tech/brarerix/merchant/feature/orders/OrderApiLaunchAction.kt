/*
 * Wraps launchOrderApiAction as a no-argument function. It captures the coroutine scope, API
 * client, order id and the loading, order and error states, so a caller can trigger the action
 * later without passing them again.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.network.MerchantConsoleApi

class OrderApiLaunchAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<*>,
    private val api: MerchantConsoleApi,
    private val orderId: Int,
    private val order: MutableState<*>,
    private val error: MutableState<*>,
) : Function0<Any?> {
    override fun invoke(): Any? =
        launchOrderApiAction(scope, loading, api, orderId, order, error)
}

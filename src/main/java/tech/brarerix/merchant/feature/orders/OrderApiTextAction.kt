package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.network.MerchantConsoleApi

class OrderApiTextAction(
    private val scope: CoroutineScope,
    private val submitting: MutableState<*>,
    private val api: MerchantConsoleApi,
    private val orderId: Int,
    private val onAction: () -> Any?,
    private val cleared: MutableState<*>,
    private val onMessage: (String) -> Any?,
) : Function1<String, Any?> {
    /**
     * The action's name is passed as the last argument; all other arguments are fixed when the
     * action is built.
     */
    override fun invoke(action: String): Any? =
        launchOrderApiTextAction(scope, submitting, api, orderId, onAction, cleared, onMessage, action)
}

package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.network.MerchantConsoleApi

class OrderApiTextAction(
    private val scope: CoroutineScope,
    private val state: MutableState<*>,
    private val api: MerchantConsoleApi,
    private val orderId: Int,
    private val onAction: () -> Any?,
    private val secondState: MutableState<*>,
    private val onMessage: (String) -> Any?,
) : Function1<String, Any?> {
    /**
     * The entered text is passed as the last argument; all other arguments are fixed when the
     * action is built.
     */
    override fun invoke(text: String): Any? =
        launchOrderApiTextAction(scope, state, api, orderId, onAction, secondState, onMessage, text)
}

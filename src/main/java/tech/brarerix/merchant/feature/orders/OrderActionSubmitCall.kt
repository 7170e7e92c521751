/*
 * Packs an action kind and the order screen's state holders into one object whose suspend invoke
 * forwards them to submit. The fields hold MutableState references, so submit reads the state's
 * current values when it runs.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Coroutine body that submits the order action [kind] with the captured screen state.
 */
internal class OrderActionSubmitCall(
    val kind: OrderActionKind,
    val snackbar: SnackbarHostState,
    val order: MutableState<OrderSummary?>,
    val submitting: MutableState<Boolean>,
    val api: MerchantConsoleApi,
    val orderId: Int,
    val cancelReason: MutableState<String?>,
    val completeNote: MutableState<String?>,
    val balanceOffline: MutableState<Boolean>,
    val approvalNote: MutableState<String?>,
    val pendingKind: MutableState<OrderActionKind?>,
    val scope: CoroutineScope,
    val loading: MutableState<Boolean>,
    val error: MutableState<String?>
) {
    /**
     * This is a plain suspend member, not an operator, so callers must write .invoke() and call it
     * from a coroutine.
     */
    suspend fun invoke() {
        // The positional order matches submit's parameters, so kind goes last here.
        submit(snackbar, order, submitting, api, orderId, cancelReason, completeNote, balanceOffline, approvalNote, pendingKind, scope, loading, error, kind)
    }
}

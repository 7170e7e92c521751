package tech.brarerix.merchant.feature.orders

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Click handler that carries the order screen's state and hands it to
 * [submitOrderActionNow] when invoked.
 */
class SubmitOrderActionNowClick(
    val scope: CoroutineScope,
    val kind: OrderActionKind,
    val snackbar: SnackbarHostState,
    val order: MutableState<*>,
    val submitting: MutableState<*>,
    val api: MerchantConsoleApi,
    val orderId: Int,
    val cancelReason: MutableState<*>,
    val completeNote: MutableState<*>,
    val balanceOffline: MutableState<*>,
    val approvalNote: MutableState<*>,
    val pendingKind: MutableState<*>,
    val loading: MutableState<*>,
    val error: MutableState<*>,
) : Function0<Unit> {
    /**
     * Arguments pass by position, so this order must match submitOrderActionNow's parameters.
     * The states are star-projected, so their value types are not checked at this call.
     */
    override fun invoke() = submitOrderActionNow(scope, kind, snackbar, order, submitting, api, orderId, cancelReason, completeNote, balanceOffline, approvalNote, pendingKind, loading, error)
}

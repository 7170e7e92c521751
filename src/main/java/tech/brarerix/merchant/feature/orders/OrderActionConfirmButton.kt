/*
 * Renders the Confirm text button for one pending order action. A click starts a coroutine in the
 * given scope that calls submit with every screen state holder and the action kind. The click
 * handler returns at once and does not wait for submit to finish.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Confirm button for a pending order action: launches [submit] for [kind]
 * and stays disabled while a submission is in flight.
 */
@Composable
internal fun OrderActionConfirmButton(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    orderId: Int,
    kind: OrderActionKind,
    submitting: MutableState<Boolean>,
    snackbar: SnackbarHostState,
    order: MutableState<OrderSummary?>,
    cancelReason: MutableState<String?>,
    completeNote: MutableState<String?>,
    balanceOffline: MutableState<Boolean>,
    approvalNote: MutableState<String?>,
    pendingKind: MutableState<OrderActionKind?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>
) {
    // The enabled flag reads submitting.value during composition, so the button recomposes
    // whenever that state changes.
    TextButton(
        onClick = {
            scope.launch {
                // Arguments pass by position and follow submit's order, with scope before loading
                // and kind last, not this composable's order.
                submit(
                    snackbar,
                    order,
                    submitting,
                    api,
                    orderId,
                    cancelReason,
                    completeNote,
                    balanceOffline,
                    approvalNote,
                    pendingKind,
                    scope,
                    loading,
                    error,
                    kind
                )
            }
        },
        enabled = !submitting.value
    ) {
        // The label is the same text for every action kind.
        Text("Confirm")
    }
}

/*
 * Submits the chosen action for the focused order, then refreshes the list and decides whether to
 * stay in the inbox. It sets submitting and clears error first, then calls orderAction. On success
 * it notifies onChanged, reloads orders, and either clears the focus states or calls onDismiss.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.models.OrderActionBody
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.orders.OrderActionKind

internal class DashboardInboxApprovalSubmit(
    private val submitting: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val api: MerchantConsoleApi,
    private val focused: OrderSummary,
    private val action: OrderActionKind,
    private val approvalNote: MutableState<String>,
    private val onChanged: () -> Unit,
    private val focusOrderId: Int?,
    private val onDismiss: () -> Unit,
    private val loading: MutableState<Boolean>,
    private val orders: MutableState<List<OrderSummary>>,
    private val kind: DashboardInboxKind,
    private val focusedOrder: MutableState<OrderSummary?>,
    private val focusedKind: MutableState<OrderActionKind?>,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        submitting.value = true
        error.value = null
        // runCatching turns a failed request into a result, so the method still reaches the error
        // and submitting updates below.
        val result = runCatching {
            // A blank note is sent as null; for example "  " trims to empty and is omitted.
            api.orderAction(
                focused.id,
                OrderActionBody(
                    action = action.api,
                    merchantNote = approvalNote.value.trim().takeIf { it.isNotBlank() },
                ),
            )
        }
        if (result.isSuccess) {
            onChanged()
            reloadOrders(loading, error, api, focusOrderId, orders)
            // Return to the list while items remain and no single order was requested.
            if (orders.value.filtered(kind).isNotEmpty() && focusOrderId == null) {
                focusedOrder.value = null
                focusedKind.value = null
                approvalNote.value = ""
            } else {
                onDismiss()
            }
        }
        // Only a failed orderAction sets a message here, with a fixed fallback when the exception
        // has none. In that case the focus and the note stay unchanged.
        result.exceptionOrNull()?.let { error.value = it.message ?: "操作失败" }
        submitting.value = false
    }
}

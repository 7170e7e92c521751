/*
 * Handles picking an action on an inbox order. The pick is honoured only when the order currently
 * offers it.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.feature.orders.OrderActionKind
import tech.brarerix.merchant.feature.orders.availableOrderActions

internal class DashboardInboxApprovalActionSelected(
    private val order: OrderSummary,
    private val focusedOrder: MutableState<OrderSummary?>,
    private val focusedKind: MutableState<OrderActionKind?>,
    private val approvalNote: MutableState<String>,
    private val error: MutableState<String?>,
) : (OrderActionKind) -> Unit {
    override fun invoke(act: OrderActionKind) {
        // A kind the order does not offer is ignored. The focus, note and error states are then
        // left as they were.
        if (act in order.availableOrderActions()) order.focus(focusedOrder, focusedKind, approvalNote, error, act)
    }
}

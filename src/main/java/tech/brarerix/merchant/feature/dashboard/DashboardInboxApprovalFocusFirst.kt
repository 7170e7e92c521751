/*
 * Focuses an inbox order on the default action for the inbox kind. It writes into the same focus,
 * note and error states that a manual action pick uses.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.feature.orders.OrderActionKind

internal class DashboardInboxApprovalFocusFirst(
    private val order: OrderSummary,
    private val kind: DashboardInboxKind,
    private val focusedOrder: MutableState<OrderSummary?>,
    private val focusedKind: MutableState<OrderActionKind?>,
    private val approvalNote: MutableState<String>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val actionKind = kind.primaryKind(order)
        // When primaryKind gives null for this order, nothing is focused and all four states keep
        // their previous values.
        if (actionKind != null) order.focus(focusedOrder, focusedKind, approvalNote, error, actionKind)
    }
}

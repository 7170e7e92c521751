/*
 * Turns an order action into a dashboard navigation step. Confirm, refund-approval and
 * reschedule-approval actions call openInbox with both shared Compose states, the matching inbox
 * kind and this order's id, so that inbox opens focused on the order. Any other action opens the
 * order itself through onOpenOrder. The instance is itself a function of OrderActionKind, so it
 * can be passed directly as an action handler.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.feature.orders.OrderActionKind

/** Routes an order action to the matching inbox, or opens the order otherwise. */
internal class DashboardInboxRouter(
    private val order: OrderSummary,
    private val onOpenOrder: (Int) -> Unit,
    private val inboxFocusOrderIdState: MutableState<Int?>,
    private val inboxKindState: MutableState<DashboardInboxKind?>,
) : (OrderActionKind) -> Unit {
    override fun invoke(kind: OrderActionKind) {
        // Only three kinds are mapped to an inbox. Any further kind falls to else and opens the
        // order, and nothing forces this mapping to be updated.
        when (kind) {
            OrderActionKind.Confirm ->
                openInbox(
                    inboxFocusOrderIdState,
                    inboxKindState,
                    DashboardInboxKind.Confirm,
                    order.id,
                )

            OrderActionKind.RefundApprove ->
                openInbox(
                    inboxFocusOrderIdState,
                    inboxKindState,
                    DashboardInboxKind.Refund,
                    order.id,
                )

            OrderActionKind.RescheduleApprove ->
                openInbox(
                    inboxFocusOrderIdState,
                    inboxKindState,
                    DashboardInboxKind.Reschedule,
                    order.id,
                )

            else -> onOpenOrder(order.id)
        }
    }
}

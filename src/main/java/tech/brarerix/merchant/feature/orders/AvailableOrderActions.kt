package tech.brarerix.merchant.feature.orders

import tech.brarerix.merchant.core.models.OrderSummary

/**
 * The actions the order's state offers, in precedence order: pending refund and reschedule
 * reviews first, then the step that moves the order on, then cancel.
 */
fun availableOrderActions(order: OrderSummary): List<OrderActionKind> {
    val actions = order.merchantActions ?: return emptyList()
    return buildList {
        if (order.hasPendingRefund && actions.canProcessRefund) {
            add(OrderActionKind.RefundApprove)
            add(OrderActionKind.RefundReject)
        }
        if (order.hasPendingReschedule && actions.canProcessReschedule) {
            add(OrderActionKind.RescheduleApprove)
            add(OrderActionKind.RescheduleReject)
        }
        if (actions.canConfirm) add(OrderActionKind.Confirm)
        if (actions.canMarkArrived) add(OrderActionKind.MarkArrived)
        if (actions.canComplete || actions.canCompleteWithCredit || actions.canEarlyComplete) add(OrderActionKind.Complete)
        if (actions.canCancel) add(OrderActionKind.Cancel)
    }
}

@JvmName("availableOrderActionsOf")
fun OrderSummary.availableOrderActions(): List<OrderActionKind> = availableOrderActions(this)

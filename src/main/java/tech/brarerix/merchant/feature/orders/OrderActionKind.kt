/*
 * Lists order actions, each pairing the string identifier sent as api with a display title and a
 * flag marking destructive actions.
 */
package tech.brarerix.merchant.feature.orders

enum class OrderActionKind(
    val api: String,
    val title: String,
    val destructive: Boolean = false,
) {
    Confirm("confirm", "确认接单"),
    MarkArrived("mark_arrived", "标记到场"),
    Complete("complete", "完成订单"),
    /**
     * Only Cancel, RefundReject and RescheduleReject set destructive; the other entries keep the
     * false default.
     */
    Cancel("cancel", "取消订单", destructive = true),
    RefundApprove("refund_approve", "同意退款"),
    RefundReject("refund_reject", "拒绝退款", destructive = true),
    RescheduleApprove("reschedule_approve", "同意改期"),
    RescheduleReject("reschedule_reject", "拒绝改期", destructive = true),
}

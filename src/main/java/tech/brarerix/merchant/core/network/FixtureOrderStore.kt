/*
 * Keeps a concurrent map from order id to a replacement OrderSummary, so that fixture orders
 * reflect merchant actions taken during the process. apply and applyAll swap in the stored summary
 * when one exists for an order's id and otherwise return the order as given. put stores a summary
 * directly. recordAction derives a new summary from a base order and an action name, then stores
 * it. Entries persist until clear is called.
 */
package tech.brarerix.merchant.core.network

import java.util.concurrent.ConcurrentHashMap
import tech.brarerix.merchant.core.models.MerchantActions
import tech.brarerix.merchant.core.models.OrderSummary

/**
 * In-process overrides for fixture orders.
 */
internal object FixtureOrderStore {
    /**
     * Only one summary is kept per order id, so a later put or recordAction for the same id
     * replaces the earlier one.
     */
    private val overrides = ConcurrentHashMap<Int, OrderSummary>()

    fun clear() {
        overrides.clear()
    }

    /**
     * When an override exists, it replaces the whole summary, so every field of the passed order
     * is ignored, not just the changed ones.
     */
    fun apply(order: OrderSummary): OrderSummary = overrides[order.id] ?: order

    fun applyAll(items: List<OrderSummary>): List<OrderSummary> = items.map { apply(it) }

    fun put(order: OrderSummary) {
        overrides[order.id] = order
    }

    /**
     * Applies [action] to [base] and stores the result as the override for [orderId].
     */
    fun recordAction(orderId: Int, base: OrderSummary, action: String): OrderSummary {
        // Each branch copies base. Where merchantActions is null, the branch starts from
        // MerchantActions() defaults before setting flags. "complete" resets a "pending"
        // reschedule or refund status to "none" but keeps "approved" or "rejected". "cancel" sets
        // both to "none" whatever they were. An unknown action yields base unchanged, which is
        // still stored as the override below.
        val updated = when (action) {
            "confirm" -> base.copy(
                status = "confirmed",
                statusDisplay = "已确认",
                merchantActions = (base.merchantActions ?: MerchantActions()).copy(
                    canConfirm = false,
                    canCancel = true,
                    canMarkArrived = true,
                    canComplete = false,
                ),
            )
            "mark_arrived" -> base.copy(
                status = "in_progress",
                statusDisplay = "进行中",
                merchantActions = (base.merchantActions ?: MerchantActions()).copy(
                    canMarkArrived = false,
                    canComplete = true,
                    canCancel = true,
                    canConfirm = false,
                ),
            )
            "complete" -> base.copy(
                status = "completed",
                statusDisplay = "已完成",
                merchantActions = MerchantActions(),
                rescheduleStatus = if (base.rescheduleStatus == "pending") "none" else base.rescheduleStatus,
                refundRequestStatus = if (base.refundRequestStatus == "pending") "none" else base.refundRequestStatus,
            )
            "cancel" -> base.copy(
                status = "cancelled",
                statusDisplay = "已取消",
                merchantActions = MerchantActions(),
                rescheduleStatus = "none",
                refundRequestStatus = "none",
            )
            "reschedule_approve" -> base.copy(
                rescheduleStatus = "approved",
                bookingSlotLabel = base.rescheduleProposedLabel ?: base.bookingSlotLabel,
                merchantActions = (base.merchantActions ?: MerchantActions()).copy(
                    canProcessReschedule = false,
                ),
            )
            "reschedule_reject" -> base.copy(
                rescheduleStatus = "rejected",
                merchantActions = (base.merchantActions ?: MerchantActions()).copy(
                    canProcessReschedule = false,
                ),
            )
            "refund_approve" -> base.copy(
                status = "refunded",
                statusDisplay = "已退款",
                refundRequestStatus = "approved",
                merchantActions = (base.merchantActions ?: MerchantActions()).copy(
                    canProcessRefund = false,
                ),
            )
            "refund_reject" -> base.copy(
                refundRequestStatus = "rejected",
                merchantActions = (base.merchantActions ?: MerchantActions()).copy(
                    canProcessRefund = false,
                ),
            )
            else -> base
        }
        // Keyed by the orderId argument as given, not by base.id or updated.id.
        overrides[orderId] = updated
        return updated
    }
}

/*
 * OrderSummary holds one order as a kotlinx.serialization record, mapping snake_case JSON keys to
 * camelCase properties. Most fields are nullable or have defaults, so keys missing from the
 * payload still decode. The computed properties read decoded fields only. The two pending flags
 * feed needsMerchantAction, and cardDisplayAmount picks which amount a card shows.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderSummary(
    val id: Int,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("customer_name") val customerName: String? = null,
    @SerialName("contact_name") val contactName: String? = null,
    @SerialName("contact_phone") val contactPhone: String? = null,
    @SerialName("contact_avatar") val contactAvatar: String? = null,
    val status: String = "",
    @SerialName("status_display") val statusDisplay: String = "",
    @SerialName("payment_status") val paymentStatus: String? = null,
    @SerialName("payment_status_display") val paymentStatusDisplay: String? = null,
    @SerialName("total_amount") val totalAmount: Double = 0.0,
    @SerialName("event_date") val eventDate: String? = null,
    @SerialName("resource_name") val resourceName: String? = null,
    @SerialName("booking_slot_label") val bookingSlotLabel: String? = null,
    @SerialName("guest_count") val guestCount: Int? = null,
    @SerialName("customer_requirements") val customerRequirements: String? = null,
    @SerialName("merchant_notes") val merchantNotes: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("reschedule_status") val rescheduleStatus: String? = null,
    @SerialName("refund_request_status") val refundRequestStatus: String? = null,
    @SerialName("reschedule_proposed_label") val rescheduleProposedLabel: String? = null,
    @SerialName("refund_customer_reason") val refundCustomerReason: String? = null,
    @SerialName("merchant_actions") val merchantActions: MerchantActions? = null,
    @SerialName("booking_schedule") val bookingSchedule: List<BookingScheduleItem> = emptyList(),
    @SerialName("review_timeline") val reviewTimeline: List<ReviewTimelineItem> = emptyList(),
    @SerialName("rsvp_prep") val rsvpPrep: RsvpPrepPayload? = null,
) {
    // True only for the exact lowercase string "pending"; a null status gives false.
    val hasPendingRefund: Boolean get() = refundRequestStatus == "pending"
    val hasPendingReschedule: Boolean get() = rescheduleStatus == "pending"

    /** Nilai pertama yang > 0: contractTotal, lalu resolvedCollectDue; selain itu totalAmount. */
    val cardDisplayAmount: Double
        get() {
            // A missing merchantActions or a non-positive contractTotal falls through. For
            // example, contractTotal 0.0 with resolvedCollectDue 150.0 returns 150.0.
            val contract = merchantActions?.contractTotal ?: 0.0
            if (contract > 0) return contract
            val collect = merchantActions?.resolvedCollectDue ?: 0.0
            if (collect > 0) return collect
            // Returned as is, even when it is zero or negative, because no further check applies.
            return totalAmount
        }

    val needsMerchantAction: Boolean
        get() {
            // A pending refund or reschedule alone means action is needed, whatever the capability
            // flags say.
            if (hasPendingRefund || hasPendingReschedule) return true
            val actions = merchantActions
                ?: return status == "pending"
            // Any single true capability flag is enough to mark the order as needing merchant
            // attention.
            return actions.canConfirm ||
                actions.canMarkArrived ||
                actions.canComplete ||
                actions.canCompleteWithCredit ||
                actions.canEarlyComplete ||
                actions.canCancel ||
                (hasPendingRefund && actions.canProcessRefund) ||
                (hasPendingReschedule && actions.canProcessReschedule)
        }
}

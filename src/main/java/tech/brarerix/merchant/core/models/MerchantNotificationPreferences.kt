package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields optional. Null fields are left out of the output unless the format
 * encodes defaults.
 */
@Serializable
data class MerchantNotificationPreferences(
    @SerialName("push_enabled") val pushEnabled: Boolean? = null,
    @SerialName("new_order") val newOrder: Boolean? = null,
    @SerialName("order_critical") val orderCritical: Boolean? = null,
    @SerialName("order_warning") val orderWarning: Boolean? = null,
    @SerialName("refund_reschedule") val refundReschedule: Boolean? = null,
    val waitlist: Boolean? = null,
)

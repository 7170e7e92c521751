/*
 * Holds one order entry decoded from JSON by kotlinx.serialization, with SerialName mapping the
 * snake_case keys to the properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the JSON decodes to 0 for orderId and to
 * null for the rest, rather than failing.
 */
@Serializable
data class FrontdeskSoonItem(
    @SerialName("order_id") val orderId: Int = 0,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("contact_name") val contactName: String? = null,
    @SerialName("resource_name") val resourceName: String? = null,
    @SerialName("guest_count") val guestCount: Int? = null,
    @SerialName("minutes_until") val minutesUntil: Int? = null,
    @SerialName("status_display") val statusDisplay: String? = null,
    val time: String? = null
)

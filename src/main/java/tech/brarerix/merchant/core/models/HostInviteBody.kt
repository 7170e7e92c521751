/*
 * Serializable invite body in which every field may be omitted, defaulting to null or an empty
 * string.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HostInviteBody(
    @SerialName("merchant_order_id") val merchantOrderId: Int? = null,
    @SerialName("event_date") val eventDate: String? = null,
    val location: String = "",
    val budget: Double? = null,
    val note: String = "",
)

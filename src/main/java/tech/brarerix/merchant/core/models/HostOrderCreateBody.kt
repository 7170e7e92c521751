/*
 * Request body for creating a host order, serialized with snake_case keys for the id and date
 * fields.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except hostId has a default, so decoding accepts input carrying only host_id.
 */
@Serializable
data class HostOrderCreateBody(
    @SerialName("host_id") val hostId: Int,
    @SerialName("merchant_order_id") val merchantOrderId: Int? = null,
    @SerialName("event_date") val eventDate: String? = null,
    val location: String = "",
    val budget: Double? = null,
    val note: String = "",
)

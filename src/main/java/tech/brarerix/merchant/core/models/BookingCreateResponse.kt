/*
 * Serializable result of creating a booking, mapping snake_case JSON keys to Kotlin properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a key is absent, decoding uses the default: orderId becomes 0, and the string fields become
 * null.
 */
@Serializable
data class BookingCreateResponse(
    @SerialName("order_id") val orderId: Int = 0,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("resource_name") val resourceName: String? = null,
    @SerialName("time_range") val timeRange: String? = null,
)

/*
 * Serializable holder of bookable resource items and an optional booking mode read from the
 * "booking_mode" key.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BookableResourcesPayload(
    val resources: List<BookableResourceItem> = emptyList(),
    @SerialName("booking_mode") val bookingMode: String? = null,
)

/*
 * Holds a merchant report's booking figures, mapping snake_case JSON keys to Kotlin properties
 * through kotlinx.serialization.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the input decode to their defaults: null for the numbers, an empty list for
 * by_resource.
 */
@Serializable
data class MerchantReportBooking(
    @SerialName("slot_total") val slotTotal: Int? = null,
    @SerialName("slot_booked") val slotBooked: Int? = null,
    @SerialName("utilization_rate") val utilizationRate: Double? = null,
    @SerialName("by_resource") val byResource: List<MerchantReportResourceRow> = emptyList(),
)

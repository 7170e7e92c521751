/*
 * Carries one resource's slot count, booked count and utilization rate for a merchant report,
 * mapped from snake_case JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode as zero or empty.
 */
@Serializable
data class MerchantReportResourceRow(
    @SerialName("resource_id") val resourceId: Int = 0,
    val name: String = "",
    @SerialName("slot_count") val slotCount: Int = 0,
    @SerialName("booked_count") val bookedCount: Int = 0,
    @SerialName("utilization_rate") val utilizationRate: Double = 0.0
)

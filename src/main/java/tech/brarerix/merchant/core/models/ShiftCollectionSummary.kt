/*
 * Serializable collection totals, mapped to snake_case JSON keys; absent fields decode as zero
 * amounts and counts and an empty per-method list.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShiftCollectionSummary(
    @SerialName("total_amount") val totalAmount: Double = 0.0,
    @SerialName("event_count") val eventCount: Int = 0,
    @SerialName("by_method") val byMethod: List<ShiftMethodSummary> = emptyList(),
)

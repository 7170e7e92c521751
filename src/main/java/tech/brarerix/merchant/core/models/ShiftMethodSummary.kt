/*
 * Holds a label with a count and an amount total, decoded by kotlinx.serialization; any missing
 * key falls back to an empty or zero default.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShiftMethodSummary(
    @SerialName("label") val label: String = "",
    @SerialName("count") val count: Int = 0,
    @SerialName("amount_total") val amountTotal: Double = 0.0,
)

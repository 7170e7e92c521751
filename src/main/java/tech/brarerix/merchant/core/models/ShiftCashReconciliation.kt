/*
 * Serializable cash figures for a shift, mapped to snake_case JSON keys; absent amounts decode as
 * zero, while counted cash and variance decode as null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShiftCashReconciliation(
    @SerialName("opening_float") val openingFloat: Double = 0.0,
    @SerialName("cash_collected") val cashCollected: Double = 0.0,
    @SerialName("expected_cash") val expectedCash: Double = 0.0,
    @SerialName("closing_cash_counted") val closingCashCounted: Double? = null,
    val variance: Double? = null,
)

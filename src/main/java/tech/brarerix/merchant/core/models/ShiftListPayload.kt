package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Shift list that may arrive under `shifts`, `results` or `items`.
 * [resolved] picks the first non-empty one.
 */
@Serializable
data class ShiftListPayload(
    @SerialName("shifts") val shifts: List<CashierShiftSummary> = emptyList(),
    @SerialName("results") val results: List<CashierShiftSummary> = emptyList(),
    @SerialName("items") val items: List<CashierShiftSummary> = emptyList(),
) {
    /**
     * Lists are never merged: a non-empty earlier key hides any later ones, and all three empty
     * yields an empty list.
     */
    fun resolved(): List<CashierShiftSummary> = when {
        shifts.isNotEmpty() -> shifts
        results.isNotEmpty() -> results
        else -> items
    }
}

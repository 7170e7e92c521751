/*
 * Holds one cashier shift decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * properties; defaults let absent keys still decode, and two computed properties fill gaps.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashierShiftSummary(
    val id: Int = 0,
    val status: String = "",
    @SerialName("operator_name") val operatorName: String = "",
    @SerialName("opened_at") val openedAt: String = "",
    @SerialName("closed_at") val closedAt: String? = null,
    val variance: Double? = null,
    @SerialName("business_date") val businessDate: String = "",
    val collection: ShiftCollectionSummary? = null,
    @SerialName("cash_reconciliation") val cashReconciliation: ShiftCashReconciliation? = null,
    @SerialName("terminal_label") val terminalLabel: String? = null,
) {
    /**
     * Yields 0.0 when collection is absent, so totals can always be summed.
     */
    val collectionTotal: Double
        get() = collection?.totalAmount ?: 0.0

    /**
     * Top-level variance wins; e.g. variance null and reconciliation variance 5.0 gives 5.0.
     */
    val cashVariance: Double?
        get() = variance ?: cashReconciliation?.variance
}

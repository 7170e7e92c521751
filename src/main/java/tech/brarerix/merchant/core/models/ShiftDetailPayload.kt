/*
 * Groups a shift summary, collection, cash reconciliation, operators and orders into one
 * kotlinx-serializable payload.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so JSON lacking any of these keys still decodes; reconciliation is
 * read from the cash_reconciliation key.
 */
@Serializable
data class ShiftDetailPayload(
    val shift: CashierShiftSummary? = null,
    val collection: ShiftCollectionSummary? = null,
    @SerialName("cash_reconciliation") val cashReconciliation: ShiftCashReconciliation? = null,
    val operators: List<ShiftDetailOperator> = emptyList(),
    val orders: List<ShiftDetailOrder> = emptyList(),
)

/*
 * Serializable wrapper holding an optional cashier shift summary, null when absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class ShiftReconciliationPayload(
    val shift: CashierShiftSummary? = null,
)

/*
 * Holds a receivables summary decoded with kotlinx.serialization, mapping snake_case JSON keys to
 * totals, overdue figures, an optional scope label and rows.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON lacking a key still decodes, giving zero, null or an empty
 * list.
 */
@Serializable
data class FinanceReceivablesPayload(
    @SerialName("total_balance_due") val totalBalanceDue: Double = 0.0,
    val count: Int = 0,
    @SerialName("overdue_count") val overdueCount: Int = 0,
    @SerialName("overdue_amount") val overdueAmount: Double = 0.0,
    @SerialName("scope_label") val scopeLabel: String? = null,
    val rows: List<FinanceReceivableRow> = emptyList()
)

/*
 * Serializable ledger result pairing a total with its rows; any absent key decodes to its default.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class FinanceReportLedgerPayload(
    val total: Int = 0,
    val rows: List<FinanceReportLedgerRow> = emptyList(),
)

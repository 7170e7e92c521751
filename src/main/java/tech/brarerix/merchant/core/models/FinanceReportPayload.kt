/*
 * Models a finance report decoded with kotlinx.serialization, mapping snake_case JSON keys such as
 * period_label and by_usage_mode onto camelCase properties through SerialName.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is absent: optional sections
 * become null, row lists become empty, and summary falls back to a freshly built
 * FinanceReportSummary rather than null.
 */
@Serializable
data class FinanceReportPayload(
    val period: String? = null,
    @SerialName("period_label")
    val periodLabel: String? = null,
    @SerialName("calendar_mode")
    val calendarMode: String? = null,
    @SerialName("business_day")
    val businessDay: BusinessDayMeta? = null,
    val summary: FinanceReportSummary = FinanceReportSummary(),
    val compare: FinanceReportCompare? = null,
    val meta: FinanceReportMeta? = null,
    val reconciliation: MerchantReconciliationPayload? = null,
    val ledger: FinanceReportLedgerPayload? = null,
    @SerialName("by_usage_mode")
    val byUsageMode: List<ReportUsageModeRow> = emptyList(),
    @SerialName("by_resource")
    val byResource: List<FinanceResourceRevenueRow> = emptyList(),
    @SerialName("by_category_tree")
    val byCategoryTree: List<FinanceCategoryTreeRow> = emptyList(),
    val receivables: FinanceReceivablesPayload? = null,
    @SerialName("service_revenue_total")
    val serviceRevenueTotal: Double? = null,
)

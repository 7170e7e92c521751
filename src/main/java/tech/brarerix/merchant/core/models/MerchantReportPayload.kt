/*
 * Holds one merchant report decoded by kotlinx.serialization, mapping snake_case JSON keys such as
 * date_from to camelCase properties through @SerialName.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes: scalar and nested
 * sections become null, while ledgerRows and byUsageMode become empty lists.
 */
@Serializable
data class MerchantReportPayload(
    val period: String? = null,
    @SerialName("period_label") val periodLabel: String? = null,
    @SerialName("date_from") val dateFrom: String? = null,
    @SerialName("date_to") val dateTo: String? = null,
    val basis: String? = null,
    @SerialName("calendar_mode") val calendarMode: String? = null,
    @SerialName("business_day") val businessDay: BusinessDayMeta? = null,
    val summary: ReportSummary? = null,
    val booking: MerchantReportBooking? = null,
    val reviews: MerchantReportReviews? = null,
    val compare: MerchantReportCompare? = null,
    @SerialName("ledger_rows") val ledgerRows: List<MerchantReportLedgerRow> = emptyList(),
    val accounting: AccountingBucketsPayload? = null,
    @SerialName("by_usage_mode") val byUsageMode: List<ReportUsageModeRow> = emptyList(),
)

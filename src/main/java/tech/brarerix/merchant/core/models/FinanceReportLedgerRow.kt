/*
 * Serializable ledger row that maps snake_case keys onto properties; text fields are nullable and
 * default to null, numeric ones to zero.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinanceReportLedgerRow(
    val id: Int = 0,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("service_name") val serviceName: String? = null,
    @SerialName("resource_name") val resourceName: String? = null,
    @SerialName("net_revenue") val netRevenue: Double = 0.0,
    @SerialName("sales_channel_label") val salesChannelLabel: String? = null,
    @SerialName("order_kind_label") val orderKindLabel: String? = null,
)

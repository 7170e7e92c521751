/*
 * Finance report totals decoded by kotlinx.serialization from snake_case keys; any missing key
 * falls back to zero instead of failing decoding.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinanceReportSummary(
    @SerialName("net_revenue") val netRevenue: Double = 0.0,
    @SerialName("contract_total") val contractTotal: Double = 0.0,
    @SerialName("order_count") val orderCount: Int = 0,
    @SerialName("refund_amount") val refundAmount: Double = 0.0,
)

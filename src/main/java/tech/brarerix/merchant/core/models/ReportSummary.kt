/*
 * Holds a report's aggregate order, revenue, customer and review figures, decoded from snake_case
 * JSON keys with kotlinx.serialization.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportSummary(
    @SerialName("order_count") val orderCount: Int? = null,
    @SerialName("completed_count") val completedCount: Int? = null,
    @SerialName("confirmed_count") val confirmedCount: Int? = null,
    @SerialName("cancelled_count") val cancelledCount: Int? = null,
    @SerialName("net_revenue") val netRevenue: Double? = null,
    @SerialName("contract_total") val contractTotal: Double? = null,
    @SerialName("refund_amount") val refundAmount: Double? = null,
    @SerialName("avg_order_value") val avgOrderValue: Double? = null,
    @SerialName("balance_due_total") val balanceDueTotal: Double? = null,
    @SerialName("completion_rate") val completionRate: Double? = null,
    @SerialName("guest_count_total") val guestCountTotal: Int? = null,
    @SerialName("customer_count") val customerCount: Int? = null,
    @SerialName("new_customer_count") val newCustomerCount: Int? = null,
    @SerialName("total_collection") val totalCollection: Double? = null,
    @SerialName("resource_revenue") val resourceRevenue: Double? = null,
    @SerialName("review_count") val reviewCount: Int? = null,
)

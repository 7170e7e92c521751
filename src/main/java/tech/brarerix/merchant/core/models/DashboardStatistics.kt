/*
 * Carries dashboard statistics decoded by kotlinx.serialization from snake_case JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Today's fields default to zero when their key is absent, while the change and month fields
 * default to null, so callers can tell a missing figure from a real zero.
 */
@Serializable
data class DashboardStatistics(
    @SerialName("pending_orders") val pendingOrders: Int = 0,
    @SerialName("today_revenue") val todayRevenue: Double = 0.0,
    @SerialName("today_orders") val todayOrders: Int = 0,
    @SerialName("today_revenue_change") val todayRevenueChange: Double? = null,
    @SerialName("today_orders_change") val todayOrdersChange: Double? = null,
    @SerialName("month_net_revenue") val monthNetRevenue: Double? = null,
    @SerialName("month_order_count") val monthOrderCount: Int? = null,
    @SerialName("month_balance_due_total") val monthBalanceDueTotal: Double? = null
)

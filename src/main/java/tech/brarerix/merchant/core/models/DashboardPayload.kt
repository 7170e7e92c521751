/*
 * Groups the dashboard's statistics, inbox summary, trends and recent orders into one serializable
 * payload.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when keys are missing; recentOrders maps to the recent_orders key.
 */
@Serializable
data class DashboardPayload(
    val statistics: DashboardStatistics = DashboardStatistics(),
    val inbox: InboxSummary = InboxSummary(),
    val trends: DashboardTrends = DashboardTrends(),
    @SerialName("recent_orders") val recentOrders: List<OrderSummary> = emptyList(),
)

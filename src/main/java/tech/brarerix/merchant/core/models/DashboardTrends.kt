/*
 * Pairs daily order and revenue point series; a missing snake_case key decodes to an empty list.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DashboardTrends(
    @SerialName("daily_orders") val dailyOrders: List<DashboardTrendPoint> = emptyList(),
    @SerialName("daily_revenue") val dailyRevenue: List<DashboardTrendPoint> = emptyList(),
)

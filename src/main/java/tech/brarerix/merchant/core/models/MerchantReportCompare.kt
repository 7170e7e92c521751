/*
 * Holds nullable report comparison figures that kotlinx.serialization maps from snake_case JSON
 * keys; each field defaults to null when its key is missing from the input.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MerchantReportCompare(
    @SerialName("net_revenue_change_pct")
    val netRevenueChangePct: Double? = null,
    @SerialName("order_count_change_pct")
    val orderCountChangePct: Double? = null,
    @SerialName("prev_net_revenue")
    val prevNetRevenue: Double? = null,
    @SerialName("prev_order_count")
    val prevOrderCount: Int? = null,
)

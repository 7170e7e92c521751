package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Revenue figures aggregated for a single resource. */
@Serializable
data class FinanceResourceRevenueRow(
    @SerialName("resource_id") val resourceId: Int? = null,
    val name: String = "",
    @SerialName("usage_mode") val usageMode: String? = null,
    @SerialName("category_path") val categoryPath: String? = null,
    @SerialName("floor_name") val floorName: String? = null,
    @SerialName("order_count") val orderCount: Int = 0,
    @SerialName("net_revenue") val netRevenue: Double = 0.0,
    /** Optional; stays null when the field is missing from the payload. */
    @SerialName("balance_due_total") val balanceDueTotal: Double? = null,
)

/*
 * Serializable row of per-mode revenue and order figures; every field has a default, so absent
 * keys decode to an empty mode, zero totals, or null label and share.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportUsageModeRow(
    val mode: String = "",
    val label: String? = null,
    @SerialName("net_revenue") val netRevenue: Double = 0.0,
    @SerialName("order_count") val orderCount: Int = 0,
    @SerialName("share_pct") val sharePct: Double? = null
)

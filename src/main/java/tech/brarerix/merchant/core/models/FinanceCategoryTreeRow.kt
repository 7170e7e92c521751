/*
 * Holds one row of a finance category tree read from JSON, where missing keys default to null, or
 * to zero for depth, order count and net revenue.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinanceCategoryTreeRow(
    @SerialName("category_id") val categoryId: Int? = null,
    @SerialName("parent_id") val parentId: Int? = null,
    val name: String? = null,
    val path: String? = null,
    val depth: Int = 0,
    @SerialName("is_floor") val isFloor: Boolean? = null,
    @SerialName("order_count") val orderCount: Int = 0,
    @SerialName("net_revenue") val netRevenue: Double = 0.0,
    @SerialName("balance_due_total") val balanceDueTotal: Double? = null,
)

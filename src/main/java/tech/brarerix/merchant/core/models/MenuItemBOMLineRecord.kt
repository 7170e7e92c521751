package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One BOM line.
 * qty and standard_cost are kept as strings.
 */
@Serializable
data class MenuItemBOMLineRecord(
    @SerialName("id") val lineId: Int? = null,
    @SerialName("ingredient_id") val ingredientId: Int? = null,
    @SerialName("ingredient_name") val ingredientName: String? = null,
    val unit: String? = null,
    val qty: String? = null,
    @SerialName("standard_cost") val standardCost: String? = null
)

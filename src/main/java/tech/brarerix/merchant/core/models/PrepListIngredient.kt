package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One ingredient line of a prep-list entry. Quantities and costs are
 * carried as strings.
 */
@Serializable
data class PrepListIngredient(
    @SerialName("ingredient_id") val ingredientId: Int? = null,
    val name: String? = null,
    val unit: String? = null,
    val qty: String? = null,
    @SerialName("standard_cost") val standardCost: String? = null,
    @SerialName("stock_qty") val stockQty: String? = null,
    @SerialName("line_cost") val lineCost: String? = null,
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Single BOM line of a menu item.
 */
@Serializable
data class MenuItemBOMLineBody(
    @SerialName("ingredient_id") val ingredientId: Int,
    val qty: String,
)

/*
 * Ingredient data whose snake_case JSON keys map onto Kotlin properties; cost and stock quantity
 * stay strings rather than numbers.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode without error; a missing is_active reads as
 * true.
 */
@Serializable
data class IngredientRecord(
    val id: Int = 0,
    val name: String = "",
    val unit: String? = null,
    @SerialName("standard_cost") val standardCost: String? = null,
    @SerialName("stock_qty") val stockQty: String? = null,
    @SerialName("is_active") val isActive: Boolean? = true,
    @SerialName("sort_order") val sortOrder: Int? = null,
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of adding menu items from the dish library: counts of
 * resources created or matched, plus the resulting item ids.
 */
@Serializable
data class MenuItemsFromLibraryResult(
    @SerialName("dishes_created") val dishesCreated: Int? = null,
    @SerialName("dishes_matched") val dishesMatched: Int? = null,
    @SerialName("categories_created") val categoriesCreated: Int? = null,
    @SerialName("bom_applied") val bomApplied: Int? = null,
    @SerialName("item_ids") val itemIds: List<Int>? = null,
    @SerialName("dish_options_created") val dishOptionsCreated: Int? = null,
    @SerialName("dish_option_values_created") val dishOptionValuesCreated: Int? = null,
    @SerialName("category_options_created") val categoryOptionsCreated: Int? = null,
    @SerialName("category_option_values_created") val categoryOptionValuesCreated: Int? = null,
)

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
)

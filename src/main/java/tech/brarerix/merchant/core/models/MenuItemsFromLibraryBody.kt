package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for adding menu items from the dish library, selected
 * either by `cuisineCodes` or by `dishIds`.
 */
@Serializable
data class MenuItemsFromLibraryBody(
    @SerialName("cuisine_codes") val cuisineCodes: List<String>? = null,
    @SerialName("dish_ids") val dishIds: List<Int>? = null,
)

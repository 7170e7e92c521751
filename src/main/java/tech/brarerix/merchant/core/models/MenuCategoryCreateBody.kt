package tech.brarerix.merchant.core.models

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kind is always sent: the shared create path tells a category from an item by it. A defaulted
 * sort_order is serialized only when the Json instance encodes defaults.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class MenuCategoryCreateBody(
    @EncodeDefault val kind: String = "category",
    val name: String,
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("parent_id") val parentId: Int? = null,
    @SerialName("sort_order") val sortOrder: Int? = 0,
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaulted kind and sort_order are serialized only when the Json instance encodes defaults.
 */
@Serializable
data class MenuCategoryCreateBody(
    val kind: String = "category",
    val name: String,
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("parent_id") val parentId: Int? = null,
    @SerialName("sort_order") val sortOrder: Int? = 0,
)

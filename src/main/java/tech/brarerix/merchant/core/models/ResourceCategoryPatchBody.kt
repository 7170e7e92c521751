package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null fields are left out of the JSON, so the server keeps their current values.
 */
@Serializable
data class ResourceCategoryPatchBody(
    val name: String? = null,
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("parent_id") val parentId: Int? = null,
    val kind: String? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
)

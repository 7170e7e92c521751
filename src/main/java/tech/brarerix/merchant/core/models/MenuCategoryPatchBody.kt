package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null fields are left out of the JSON, so the server keeps their current values.
 */
@Serializable
data class MenuCategoryPatchBody(
    val name: String? = null,
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
)

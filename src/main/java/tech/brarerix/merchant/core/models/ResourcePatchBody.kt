/*
 * Serializable body of five optional fields, each null unless a caller passes a value.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three properties map to snake_case JSON keys; name and capacity keep their own names.
 */
@Serializable
data class ResourcePatchBody(
    @SerialName("is_active") val isActive: Boolean? = null,
    val name: String? = null,
    @SerialName("name_ug") val nameUg: String? = null,
    val capacity: Int? = null,
    @SerialName("category_id") val categoryId: Int? = null
)

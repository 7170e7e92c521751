/*
 * Request payload for creating a resource, serialized by kotlinx.serialization with snake_case
 * wire keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only name is required; isActive defaults to true, and the other fields default to null.
 */
@Serializable
data class ResourceCreateBody(
    val name: String,
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("category_id") val categoryId: Int? = null,
    val capacity: Int? = null,
    @SerialName("is_active") val isActive: Boolean? = true,
    @SerialName("resource_type") val resourceType: String? = null,
)

/*
 * Serializable request body for creating a resource category; only the name is required.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps camelCase properties to snake_case JSON keys; optional fields default to null
 * when omitted.
 */
@Serializable
data class ResourceCategoryCreateBody(
    val name: String,
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("parent_id") val parentId: Int? = null,
    val kind: String? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
)

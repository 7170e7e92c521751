/*
 * Holds one resource category decoded from snake_case JSON, with parent link, ordering, active
 * flag and resource count.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any key is absent.
 */
@Serializable
data class ResourceCategoryDetail(
    val id: Int = 0,
    val name: String = "",
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("parent_id") val parentId: Int? = null,
    val kind: String? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("resource_count") val resourceCount: Int? = null,
)

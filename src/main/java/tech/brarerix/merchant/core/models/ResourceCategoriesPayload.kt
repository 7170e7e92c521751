/*
 * Wraps a list of category details; a missing key decodes as an empty list.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class ResourceCategoriesPayload(
    val categories: List<ResourceCategoryDetail> = emptyList(),
)

/*
 * Decodes a permission group and its items; absent JSON keys default to empty strings or an empty
 * list.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PermissionCatalogGroup(
    val id: String = "",
    @SerialName("label_zh") val labelZh: String = "",
    @SerialName("label_ug") val labelUg: String = "",
    val items: List<PermissionCatalogItem> = emptyList(),
)

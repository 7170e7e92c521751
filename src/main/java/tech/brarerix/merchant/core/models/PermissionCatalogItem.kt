/*
 * Describes one permission entry decoded from JSON with snake_case field names.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent owner_only decodes to null, not false.
 */
@Serializable
data class PermissionCatalogItem(
    val key: String = "",
    @SerialName("label_zh") val labelZh: String = "",
    @SerialName("label_ug") val labelUg: String = "",
    @SerialName("owner_only") val ownerOnly: Boolean? = null
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Create or edit body of a menu template; kind is set by the API call, and null fields are left
 * out of the JSON.
 */
@Serializable
data class MenuTemplateUpsertBody(
    val kind: String? = null,
    val name: String,
    val description: String? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    val entries: List<MenuTemplateEntryBody>? = null,
)

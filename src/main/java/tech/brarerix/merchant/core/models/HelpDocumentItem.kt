/*
 * Describes one help document decoded from JSON by kotlinx.serialization, with snake_case keys
 * mapped onto camelCase properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; a missing title becomes empty, other absent fields null.
 */
@Serializable
data class HelpDocumentItem(
    val id: Int,
    val title: String = "",
    val summary: String? = null,
    val category: String? = null,
    @SerialName("doc_type_display") val docTypeDisplay: String? = null,
    @SerialName("is_featured") val isFeatured: Boolean? = null,
    @SerialName("published_at") val publishedAt: String? = null,
)

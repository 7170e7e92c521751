/*
 * Holds one help document as decoded by kotlinx.serialization.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode as 0, an empty title or null, and publishedAt reads the
 * published_at key.
 */
@Serializable
data class HelpDocumentDetail(
    val id: Int = 0,
    val title: String = "",
    val summary: String? = null,
    val content: String? = null,
    val category: String? = null,
    @SerialName("published_at") val publishedAt: String? = null,
)

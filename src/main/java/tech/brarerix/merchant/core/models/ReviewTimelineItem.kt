/*
 * Serializable review timeline entry; any absent field decodes to an empty string, or to null for
 * detail.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class ReviewTimelineItem(
    val at: String = "",
    val label: String = "",
    val detail: String? = null,
)

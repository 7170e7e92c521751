/*
 * Serializable review list with an optional summary; if a field is absent, it decodes as an empty
 * list or null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class ReviewsPayload(
    val items: List<ReviewItem> = emptyList(),
    val summary: ReviewsSummary? = null,
)

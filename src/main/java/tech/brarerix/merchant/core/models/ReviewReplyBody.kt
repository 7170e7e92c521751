/*
 * Serializable body that carries one required reply string for a review.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class ReviewReplyBody(
    val reply: String,
)

/*
 * Models one customer review with an optional merchant reply, decoded from JSON whose snake_case
 * keys map to camelCase properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; every other key may be absent or null, and the timestamps stay as unparsed
 * strings.
 */
@Serializable
data class ReviewItem(
    val id: Int,
    @SerialName("customer_display_name") val customerDisplayName: String? = null,
    @SerialName("overall_rating") val overallRating: Double? = null,
    @SerialName("average_rating") val averageRating: Double? = null,
    @SerialName("rating_stars") val ratingStars: String? = null,
    val title: String? = null,
    val content: String? = null,
    @SerialName("merchant_reply") val merchantReply: String? = null,
    @SerialName("replied_at") val repliedAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)

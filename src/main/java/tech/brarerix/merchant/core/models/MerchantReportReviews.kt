/*
 * Carries a merchant report's review summary (new reviews, average rating, low-rating count), with
 * zero defaults for absent JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MerchantReportReviews(
    @SerialName("new_reviews") val newReviews: Int = 0,
    @SerialName("avg_rating") val avgRating: Double = 0.0,
    @SerialName("low_rating_count") val lowRatingCount: Int = 0
)

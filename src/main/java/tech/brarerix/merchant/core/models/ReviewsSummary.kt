package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReviewsSummary(
    val count: Int? = null,
    @SerialName("avg_rating") val avgRating: Double? = null,
    @SerialName("unreplied_count") val unrepliedCount: Int? = null,
)

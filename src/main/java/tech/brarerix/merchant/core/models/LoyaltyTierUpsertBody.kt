/*
 * Serializable body carrying loyalty tier fields, mapping multi-word properties to snake_case JSON
 * keys through SerialName.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable with a null default, so a body can be built with only the fields it
 * sets.
 */
@Serializable
data class LoyaltyTierUpsertBody(
    val name: String? = null,
    @SerialName("name_zh") val nameZh: String? = null,
    @SerialName("points_threshold") val pointsThreshold: Int? = null,
    @SerialName("discount_rate") val discountRate: Double? = null,
    @SerialName("discount_percent") val discountPercent: Double? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
)

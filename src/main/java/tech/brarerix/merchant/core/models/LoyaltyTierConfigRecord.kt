/*
 * Holds one loyalty tier's settings, decoded by kotlinx.serialization from snake_case keys, plus a
 * trimmed display name.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field but id has a default, so JSON without those keys still decodes; a missing is_active
 * becomes true, while an explicit null stays null.
 */
@Serializable
data class LoyaltyTierConfigRecord(
    val id: Int,
    val name: String? = null,
    @SerialName("name_zh") val nameZh: String? = null,
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("tier_type") val tierType: String? = null,
    @SerialName("points_threshold") val pointsThreshold: Int? = null,
    @SerialName("discount_percent") val discountPercent: Double? = null,
    @SerialName("discount_rate") val discountRate: Double? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
    @SerialName("is_active") val isActive: Boolean? = true,
    @SerialName("monthly_price") val monthlyPrice: Double? = null,
    @SerialName("yearly_price") val yearlyPrice: Double? = null,
    val icon: String? = null,
    val color: String? = null
) {
    /**
     * Uses nameZh, then name, then an empty string, so it is never null; for example, name " Gold
     * " with no nameZh yields "Gold".
     */
    val displayName: String
        get() = (nameZh ?: name ?: "").trim()
}

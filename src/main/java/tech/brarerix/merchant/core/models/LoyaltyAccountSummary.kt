/*
 * Holds loyalty point counts and two money balances under snake_case serial names.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to zero, so an absent key decodes as zero instead of failing.
 */
@Serializable
data class LoyaltyAccountSummary(
    @SerialName("points_balance") val pointsBalance: Int = 0,
    @SerialName("points_total_earned") val pointsTotalEarned: Int = 0,
    @SerialName("points_total_spent") val pointsTotalSpent: Int = 0,
    @SerialName("stored_balance") val storedBalance: Double = 0.0,
    @SerialName("gifted_balance") val giftedBalance: Double = 0.0,
)

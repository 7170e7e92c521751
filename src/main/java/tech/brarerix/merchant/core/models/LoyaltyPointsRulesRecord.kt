package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 积分规则
 */
@Serializable
data class LoyaltyPointsRulesRecord(
    val earn: LoyaltyPointsEarnRecord? = null,
    val spend: LoyaltyPointsSpendRecord? = null,
    @SerialName("enrollment_bonus") val enrollmentBonus: Double? = null,
)

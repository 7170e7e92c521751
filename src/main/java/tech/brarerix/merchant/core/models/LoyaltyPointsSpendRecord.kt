package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 积分兑换规则
 */
@Serializable
data class LoyaltyPointsSpendRecord(
    val enabled: Boolean? = null,
    @SerialName("points_per_yuan") val pointsPerYuan: Double? = null,
)

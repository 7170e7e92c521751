/*
 * Holds a loyalty program's state under snake_case JSON keys; when decoding, a missing is_enabled
 * becomes false, and missing points rules or update time become null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyProgramRecord(
    @SerialName("is_enabled") val isEnabled: Boolean = false,
    @SerialName("points_rules") val pointsRules: LoyaltyPointsRulesRecord? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)

/*
 * Holds a partial loyalty program change, with each field defaulting to null so that a caller sets
 * only what it changes.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyProgramPatchBody(
    @SerialName("is_enabled") val isEnabled: Boolean? = null,
    @SerialName("points_rules") val pointsRules: LoyaltyPointsRulesRecord? = null,
)

/*
 * Holds a loyalty points earning setting decoded from JSON; a missing key leaves its field null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyPointsEarnRecord(
    val enabled: Boolean? = null,
    @SerialName("per_yuan") val perYuan: Double? = null,
)

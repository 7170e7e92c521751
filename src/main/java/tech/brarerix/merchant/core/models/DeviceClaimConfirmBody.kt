/*
 * Claim confirmation payload; only claim_token is required, label defaults to empty and
 * placement_type to cashier.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceClaimConfirmBody(
    @SerialName("claim_token") val claimToken: String,
    val label: String = "",
    @SerialName("placement_type") val placementType: String = "cashier"
)

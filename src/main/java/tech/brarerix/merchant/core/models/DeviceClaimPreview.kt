/*
 * Models a device claim preview that kotlinx.serialization reads from or writes to JSON, mapping
 * snake_case keys onto camelCase properties and holding nested target-merchant and agency objects.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any of these keys still decodes. Absent keys
 * become null, except merchantSelfBindAllowed, which becomes true.
 */
@Serializable
data class DeviceClaimPreview(
    @SerialName("claim_token") val claimToken: String? = null,
    @SerialName("display_code") val displayCode: String? = null,
    val sn: String? = null,
    val model: String? = null,
    @SerialName("placement_type") val placementType: String? = null,
    val status: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("target_merchant") val targetMerchant: DeviceClaimTargetMerchant? = null,
    @SerialName("merchant_agency_id") val merchantAgencyId: Int? = null,
    @SerialName("merchant_self_bind_allowed") val merchantSelfBindAllowed: Boolean = true,
    @SerialName("bind_via") val bindVia: String? = null,
    val agency: DeviceClaimAgencyContact? = null,
    val message: String? = null,
)

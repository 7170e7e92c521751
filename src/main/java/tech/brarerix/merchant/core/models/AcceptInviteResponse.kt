/*
 * Reply to accepting an invite; either merchant field decodes to null when its key is absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AcceptInviteResponse(
    @SerialName("merchant_id") val merchantId: Int? = null,
    @SerialName("merchant_name") val merchantName: String? = null,
)

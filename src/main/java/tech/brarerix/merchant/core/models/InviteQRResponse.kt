/*
 * Invite QR reply for kotlinx serialization: snake_case keys map to properties, and absent fields
 * become an empty code or null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InviteQRResponse(
    val code: String = "",
    @SerialName("role_label") val roleLabel: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("image_base64") val imageBase64: String? = null
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * QR code payload for a guest checkout.
 */
@Serializable
data class GuestCheckoutQrcodePayload(
    @SerialName("image_base64") val imageBase64: String? = null,
    val scene: String? = null,
    @SerialName("mini_program_path") val miniProgramPath: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)

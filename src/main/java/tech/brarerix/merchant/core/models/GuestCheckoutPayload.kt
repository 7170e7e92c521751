/*
 * Models a guest checkout payload for kotlinx.serialization, with every field nullable.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let JSON keys that are absent decode as null instead of failing.
 */
@Serializable
data class GuestCheckoutPayload(
    val token: String? = null,
    val scene: String? = null,
    @SerialName("amount_due_now") val amountDueNow: Double? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    val qrcode: GuestCheckoutQrcodePayload? = null,
)

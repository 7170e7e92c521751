/*
 * Invite creation payload with snake_case keys; expiry defaults to 72 hours and use count to 3.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InviteCreateBody(
    val role: String,
    @SerialName("expires_hours") val expiresHours: Int = 72,
    @SerialName("max_uses") val maxUses: Int = 3,
)

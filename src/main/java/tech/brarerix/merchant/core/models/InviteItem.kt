/*
 * Holds one invite record decoded by kotlinx.serialization, with SerialName mapping snake_case
 * JSON keys onto camelCase properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; other keys that are absent decode as empty strings, zero or false.
 */
@Serializable
data class InviteItem(
    val id: Int,
    val code: String = "",
    val role: String = "",
    @SerialName("role_label") val roleLabel: String = "",
    @SerialName("expires_at") val expiresAt: String = "",
    @SerialName("max_uses") val maxUses: Int = 0,
    @SerialName("use_count") val useCount: Int = 0,
    @SerialName("is_revoked") val isRevoked: Boolean = false,
    val status: String = "",
    @SerialName("status_label") val statusLabel: String = ""
)

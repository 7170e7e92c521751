package tech.brarerix.merchant.core.network

import kotlinx.serialization.Serializable

/**
 * Reply of the token refresh. A missing refresh means the current refresh token stays valid.
 */
@Serializable
data class TokenRefreshResponse(
    val access: String,
    val refresh: String? = null,
)

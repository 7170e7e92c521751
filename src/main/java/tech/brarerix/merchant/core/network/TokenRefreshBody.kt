/*
 * Serializable request body that carries a single refresh token string.
 */
package tech.brarerix.merchant.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TokenRefreshBody(val refresh: String)

package tech.brarerix.merchant.core.network

import kotlinx.serialization.Serializable

/**
 * The server's reply wrapper. Only success == false counts as a failure; data may be absent, and
 * then callers decode the body as a bare payload.
 */
@Serializable
data class ApiEnvelope<T>(
    val success: Boolean? = null,
    val message: String? = null,
    val data: T? = null,
)

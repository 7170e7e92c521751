package tech.brarerix.merchant.core.network

/**
 * A failed call. statusCode is the HTTP status, 0 when no response arrived; body is the raw reply
 * text when there was one.
 */
class ApiException(
    val statusCode: Int,
    message: String,
    val body: String? = null,
) : Exception(message)

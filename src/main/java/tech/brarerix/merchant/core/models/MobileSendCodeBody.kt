/*
 * Serializable wrapper around a single phone string, which is required because it has no default.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MobileSendCodeBody(
    val phone: String,
)

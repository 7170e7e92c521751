/*
 * Serializable body holding optional email, phone and content, each defaulting to null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class ChannelTestBody(
    val email: String? = null,
    val phone: String? = null,
    val content: String? = null
)

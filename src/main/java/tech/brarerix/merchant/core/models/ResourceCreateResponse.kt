/*
 * Decoded reply to resource creation; id becomes 0 when the reply omits it.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class ResourceCreateResponse(
    val id: Int = 0,
)

/*
 * Request body for accepting an invite by code, with an optional display name.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AcceptInviteBody(
    val code: String,
    @SerialName("display_name") val displayName: String? = null,
)

/*
 * Wraps a list of invites for serialization; a missing list decodes as empty.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class InvitesPayload(
    val invites: List<InviteItem> = emptyList()
)

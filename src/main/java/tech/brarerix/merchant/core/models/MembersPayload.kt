/*
 * Serializable holder for team members; an absent members field decodes as an empty list.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MembersPayload(
    val members: List<TeamMember> = emptyList(),
)

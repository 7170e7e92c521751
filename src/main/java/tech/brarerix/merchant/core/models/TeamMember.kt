/*
 * Holds one team member record for kotlinx.serialization, mapping snake_case JSON keys to
 * properties and carrying role, optional custom role and granted permission strings.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent JSON keys decode to zero, empty text or list, null,
 * active and not owner.
 */
@Serializable
data class TeamMember(
    val id: Int = 0,
    @SerialName("user_id") val userId: Int? = null,
    val role: String = "",
    @SerialName("role_label") val roleLabel: String = "",
    @SerialName("custom_role_id") val customRoleId: Int? = null,
    @SerialName("custom_role_name") val customRoleName: String = "",
    @SerialName("display_name") val displayName: String? = null,
    val phone: String? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("is_owner") val isOwner: Boolean = false,
    @SerialName("granted_permissions") val grantedPermissions: List<String> = emptyList(),
)

/*
 * Defines a serializable JSON body for updating a member, mapping camelCase properties to
 * snake_case keys with kotlinx.serialization.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a body can carry only the fields it changes; whether null
 * fields are written to JSON depends on the Json instance's encodeDefaults setting.
 */
@Serializable
data class MemberUpdateBody(
    val role: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("allowed_resource_ids") val allowedResourceIds: List<Int>? = null,
    @SerialName("permission_mode") val permissionMode: String? = null,
    @SerialName("permission_template") val permissionTemplate: String? = null,
    @SerialName("granted_permissions") val grantedPermissions: List<String>? = null,
    @SerialName("granted_capabilities") val grantedCapabilities: Map<String, Boolean>? = null,
)

/*
 * Bundles permission groups, templates and owner-only permission keys decoded from one JSON
 * object.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing lists decode as empty rather than failing.
 */
@Serializable
data class PermissionCatalogPayload(
    val groups: List<PermissionCatalogGroup> = emptyList(),
    val templates: List<PermissionTemplate> = emptyList(),
    @SerialName("owner_only_permissions") val ownerOnlyPermissions: List<String> = emptyList()
)

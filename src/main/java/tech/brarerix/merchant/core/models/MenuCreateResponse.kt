/*
 * Decodes a menu-creation reply; the null defaults let id or kind be absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MenuCreateResponse(
    val id:   Int?    = null,
    val kind: String? = null,
)

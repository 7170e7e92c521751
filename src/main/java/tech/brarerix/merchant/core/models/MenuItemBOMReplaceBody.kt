/*
 * Wraps a list of BOM line bodies in one serializable object.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/**
 * lines has no default, so decoding requires the key.
 */
@Serializable
data class MenuItemBOMReplaceBody(
    val lines: List<MenuItemBOMLineBody>,
)

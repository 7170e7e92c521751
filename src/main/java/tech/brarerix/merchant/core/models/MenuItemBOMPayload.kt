/*
 * Serializable holder for a menu item's id, name and BOM line records.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when any JSON key is absent.
 */
@Serializable
data class MenuItemBOMPayload(
    @SerialName("menu_item_id")
    val menuItemId: Int? = null,
    @SerialName("menu_item_name")
    val menuItemName: String? = null,
    val lines: List<MenuItemBOMLineRecord> = emptyList(),
)

/*
 * Serializable menu catalog grouping categories, items, combos, modifier groups and templates,
 * where any absent list decodes as empty.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MenuCatalogPayload(
    val categories: List<MenuCategoryItem> = emptyList(),
    val items: List<MenuItemRecord> = emptyList(),
    val combos: List<MenuComboRecord> = emptyList(),
    @SerialName("modifier_groups") val modifierGroups: List<MenuModifierGroupRecord> = emptyList(),
    val templates: List<MenuTemplateRecord> = emptyList(),
)

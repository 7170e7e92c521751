/*
 * Models a dining menu for kotlinx.serialization, with lists defaulting to empty and an optional
 * template name.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Two properties use snake_case JSON keys; defaults let decoding succeed when keys are absent.
 */
@Serializable
data class DiningOrderMenu(
    val categories: List<DiningMenuCategory> = emptyList(),
    val items: List<DiningOrderMenuItem> = emptyList(),
    val combos: List<DiningOrderMenuCombo> = emptyList(),
    @SerialName("menu_template_name") val menuTemplateName: String? = null,
    @SerialName("modifier_groups") val modifierGroups: List<DiningModifierGroup> = emptyList(),
)

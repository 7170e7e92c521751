package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Minimal body DTO for adding a single entry (a menu item or a combo) to a template.
 */
@Serializable
data class MenuTemplateEntryBody(
    @SerialName("entry_type") val entryType: String,
    @SerialName("menu_item_id") val menuItemId: Int? = null,
    @SerialName("menu_combo_id") val menuComboId: Int? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A menu item or combo entry inside a template; [entryType] defaults to "item".
 */
@Serializable
data class MenuTemplateEntryRecord(
    @SerialName("id") val id: Int,
    @SerialName("entry_type") val entryType: String = "item",
    @SerialName("menu_item_id") val menuItemId: Int? = null,
    @SerialName("menu_combo_id") val menuComboId: Int? = null,
)

/*
 * Holds one line of a menu combo, decoded from JSON whose snake_case keys map to properties; all
 * fields have defaults, so absent keys still decode.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing qty becomes 1, but an explicit JSON null stays null, because the property is nullable.
 */
@Serializable
data class MenuComboLineRecord(
    val id: Int? = null,
    @SerialName("menu_item_id") val menuItemId: Int? = null,
    val name: String = "",
    val qty: Int? = 1,
    val unit: String? = null,
    val note: String? = null,
    @SerialName("spec_label") val specLabel: String? = null,
    @SerialName("qty_label") val qtyLabel: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One line of a combo; qty has no default so that it is always sent.
 */
@Serializable
data class MenuComboLineBody(
    @SerialName("menu_item_id") val menuItemId: Int? = null,
    val name: String,
    val qty: Int,
    val note: String? = null,
)

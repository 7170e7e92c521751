/*
 * Holds the serializable request for an order dining action: a required action string plus
 * optional ids and counts, each defaulting to null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps multi-word fields to snake_case keys, while action and qty keep their Kotlin
 * names.
 */
@Serializable
data class OrderDiningActionBody(
    val action: String,
    @SerialName("menu_item_id") val menuItemId: Int? = null,
    @SerialName("menu_combo_id") val menuComboId: Int? = null,
    val qty: Int? = null,
    @SerialName("guest_count") val guestCount: Int? = null,
    @SerialName("modifier_option_ids") val modifierOptionIds: List<Int>? = null,
    @SerialName("table_guest_id") val tableGuestId: Int? = null,
)

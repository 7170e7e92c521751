/*
 * Holds one dining line decoded with kotlinx.serialization, mapping snake_case keys onto
 * properties; every field has a default, so absent keys decode to zero, empty or null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiningLine(
    val id: Int = 0,
    @SerialName("menu_item_id") val menuItemId: Int? = null,
    @SerialName("menu_combo_id") val menuComboId: Int? = null,
    val name: String = "",
    @SerialName("display_name") val displayName: String? = null,
    val qty: Int = 0,
    @SerialName("unit_price") val unitPrice: String = "",
    @SerialName("line_total") val lineTotal: String = "",
    val status: String = "",
    @SerialName("status_label") val statusLabel: String? = null,
) {
    /**
     * A blank displayName such as "  " falls back to name.
     */
    val title: String get() = displayName?.takeIf { it.isNotBlank() } ?: name
}

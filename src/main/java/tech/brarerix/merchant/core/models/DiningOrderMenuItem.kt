/*
 * A serializable menu item whose fields all have defaults, so JSON lacking a key still decodes.
 * Its modifier groups come either inline or by id lookup in a DiningOrderMenu, and its shown price
 * prefers the member price when one is set.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiningOrderMenuItem(
    val id: Int = 0,
    @SerialName("category_id") val categoryId: Int? = null,
    val name: String = "",
    @SerialName("name_ug") val nameUg: String? = null,
    val price: String = "",
    @SerialName("member_price") val memberPrice: String? = null,
    val unit: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("sold_out") val soldOut: Boolean? = null,
    @SerialName("modifier_group_ids") val modifierGroupIds: List<Int> = emptyList(),
    @SerialName("modifier_groups") val modifierGroups: List<DiningModifierGroup> = emptyList(),
) {
    fun resolvedModifierGroups(menu: DiningOrderMenu?): List<DiningModifierGroup> {
        // Inline groups win; ids are looked up only when that list is empty, unknown ids are
        // dropped, and a null menu yields an empty list.
        if (modifierGroups.isNotEmpty()) return modifierGroups
        val byId = menu?.modifierGroups?.associateBy { it.id } ?: emptyMap()
        return modifierGroupIds.mapNotNull { byId[it] }
    }

    /**
     * True for ids even when none would resolve against the menu.
     */
    val hasModifiers: Boolean get() = modifierGroupIds.isNotEmpty() || modifierGroups.isNotEmpty()

    fun displayPrice(): String {
        val mp = memberPrice?.trim().orEmpty()
        // A member price of " 12.50 " returns "12.50"; blank, "0" or "0.00" falls back to price.
        if (mp.isNotEmpty() && mp != "0" && mp != "0.00") return mp
        return price
    }
}

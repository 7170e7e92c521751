package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiningOrderMenuCombo(
    val id: Int = 0,
    @SerialName("category_id") val categoryId: Int? = null,
    val name: String = "",
    @SerialName("name_ug") val nameUg: String? = null,
    val price: String = "",
    @SerialName("member_price") val memberPrice: String? = null,
) {
    /** Price shown in order: member price when set and non-zero, otherwise the regular price. */
    fun displayPrice(): String {
        val m = memberPrice?.trim().orEmpty()
        // Only the exact texts "0" and "0.00" count as zero, so " 0.00 " falls back to price but
        // "0.0" is returned.
        if (m.isNotEmpty() && m != "0" && m != "0.00") return m
        return price
    }
}

/*
 * Holds one menu combo as read from serialized data, with snake_case keys mapped to Kotlin
 * properties and nested lists for its lines and tier prices.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; an absent key takes its default, so a missing combo_scope becomes "banquet"
 * and a missing is_active becomes true.
 */
@Serializable
data class MenuComboRecord(
    val id: Int,
    @SerialName("category_id") val categoryId: Int? = null,
    val name: String = "",
    @SerialName("name_ug") val nameUg: String? = null,
    val price: String? = null,
    val description: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("is_active") val isActive: Boolean? = true,
    @SerialName("sort_order") val sortOrder: Int? = null,
    @SerialName("combo_scope") val comboScope: String? = "banquet",
    @SerialName("banquet_table_tier") val banquetTableTier: String? = null,
    val lines: List<MenuComboLineRecord>? = null,
    @SerialName("tier_prices") val tierPrices: List<MenuTierPriceRow>? = null,
)

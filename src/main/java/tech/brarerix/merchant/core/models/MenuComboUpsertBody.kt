/*
 * Serializable request body for creating or updating a menu combo, with its lines and tier prices
 * nested as lists of other body types.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only name is required; all other fields may be null, and isActive and comboScope fall back to
 * true and "banquet" when left out.
 */
@Serializable
data class MenuComboUpsertBody(
    val kind: String? = null,
    val name: String,
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("category_id") val categoryId: Int? = null,
    val price: String? = null,
    val description: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("is_active") val isActive: Boolean? = true,
    @SerialName("combo_scope") val comboScope: String? = "banquet",
    @SerialName("banquet_table_tier") val banquetTableTier: String? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
    val lines: List<MenuComboLineBody>? = null,
    @SerialName("tier_prices") val tierPrices: List<MenuTierPriceBody>? = null,
)

/*
 * Describes the body of a partial update to a menu item, mapped to snake_case JSON keys through
 * kotlinx.serialization, with tier prices nested as MenuTierPriceBody entries.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a caller sets only what changes. With the default Json
 * configuration, which leaves out values equal to their defaults, unset fields are dropped from
 * the output, so a null here cannot send an explicit clear.
 */
@Serializable
data class MenuItemPatchBody(
    val name: String? = null,
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("category_id") val categoryId: Int? = null,
    val price: String? = null,
    val unit: String? = null,
    @SerialName("sell_by_weight") val sellByWeight: Boolean? = null,
    @SerialName("kitchen_station_code") val kitchenStationCode: String? = null,
    @SerialName("kitchen_print_enabled") val kitchenPrintEnabled: Boolean? = null,
    @SerialName("kitchen_scheme_ids") val kitchenSchemeIds: List<Int>? = null,
    @SerialName("alert_minutes_l1") val alertMinutesL1: Int? = null,
    @SerialName("alert_minutes_l2") val alertMinutesL2: Int? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
    @SerialName("sold_out") val soldOut: Boolean? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("modifier_group_ids") val modifierGroupIds: List<Int>? = null,
    @SerialName("tier_prices") val tierPrices: List<MenuTierPriceBody>? = null,
)

/*
 * Holds one menu item as decoded by kotlinx.serialization, with SerialName mapping the snake_case
 * JSON keys onto camelCase properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so a payload that carries just id still decodes. For the nullable flags
 * sellByWeight, kitchenPrintEnabled and soldOut, the defaults of false, true and false apply only
 * when the key is absent. An explicit JSON null decodes as null.
 */
@Serializable
data class MenuItemRecord(
    val id: Int,
    @SerialName("category_id") val categoryId: Int? = null,
    val kind: String? = null,
    val name: String = "",
    @SerialName("name_ug") val nameUg: String? = null,
    val price: String? = null,
    val unit: String? = null,
    @SerialName("sell_by_weight") val sellByWeight: Boolean? = false,
    @SerialName("kitchen_station_code") val kitchenStationCode: String? = null,
    @SerialName("kitchen_print_enabled") val kitchenPrintEnabled: Boolean? = true,
    @SerialName("kitchen_scheme_ids") val kitchenSchemeIds: List<Int>? = null,
    @SerialName("alert_minutes_l1") val alertMinutesL1: Int? = null,
    @SerialName("alert_minutes_l2") val alertMinutesL2: Int? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("sort_order") val sortOrder: Int? = null,
    @SerialName("sold_out") val soldOut: Boolean? = false,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("modifier_group_ids") val modifierGroupIds: List<Int>? = null,
    @SerialName("tier_prices") val tierPrices: List<MenuTierPriceRow>? = null,
)

/*
 * Holds the request body for creating a menu entry, turned to JSON by kotlinx.serialization with
 * snake_case keys set through @SerialName. Whether null or default-valued fields appear in the
 * output depends on the Json instance used.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only name must be given. Kind defaults to "item", active to true and sort order to 0, while
 * price travels as a string and is not a number.
 */
@Serializable
data class MenuItemCreateBody(
    val kind: String = "item",
    val name: String,
    @SerialName("name_ug") val nameUg: String? = null,
    @SerialName("category_id") val categoryId: Int? = null,
    val price: String? = null,
    val unit: String? = "份",
    @SerialName("sell_by_weight") val sellByWeight: Boolean? = null,
    // 出品站点编码。
    @SerialName("kitchen_station_code") val kitchenStationCode: String? = null,
    // 后厨打印开关。
    @SerialName("kitchen_print_enabled") val kitchenPrintEnabled: Boolean? = null,
    // 出品单打印机方案 id 列表。
    @SerialName("kitchen_scheme_ids") val kitchenSchemeIds: List<Int>? = null,
    // 超时预警阈值（分钟）。
    @SerialName("alert_minutes_l1") val alertMinutesL1: Int? = null,
    @SerialName("alert_minutes_l2") val alertMinutesL2: Int? = null,
    @SerialName("is_active") val isActive: Boolean? = true,
    @SerialName("sort_order") val sortOrder: Int? = 0,
    @SerialName("image_url") val imageUrl: String? = null,
    // 关联的修饰组 id 列表。
    @SerialName("modifier_group_ids") val modifierGroupIds: List<Int>? = null,
    // 多价。
    @SerialName("tier_prices") val tierPrices: List<MenuTierPriceBody>? = null,
)

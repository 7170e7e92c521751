package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 商家服务项卡片数据。
 */
@Serializable
data class MerchantServiceItem(
    val id: Int,
    val name: String = "",
    @SerialName("name_zh") val nameZh: String? = null,
    @SerialName("name_ug") val nameUg: String? = null,
    val description: String? = null,
    @SerialName("category_name") val categoryName: String? = null,
    @SerialName("price_range") val priceRange: String? = null,
    @SerialName("pricing_type") val pricingType: String? = null,
    @SerialName("pricing_type_display") val pricingTypeDisplay: String? = null,
    @SerialName("base_price") val basePrice: Double? = null,
    @SerialName("price_unit") val priceUnit: String? = null,
    val duration: Int? = null,
    val capacity: Int? = null,
    val tags: List<String>? = null,
    @SerialName("tags_display") val tagsDisplay: List<String>? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("is_featured") val isFeatured: Boolean = false,
    @SerialName("cover_image") val coverImage: String? = null,
    val gallery: List<String>? = null,
    @SerialName("order_count") val orderCount: Int? = null
) {
    /** 显示优先级：中文名优先，为空白时回退到 name */
    val displayName: String get() = nameZh?.takeIf { it.isNotBlank() } ?: name

    /** 封面图为空白时取图集中第一张非空白图 */
    val listCoverUrl: String?
        get() = coverImage?.takeIf { it.isNotBlank() }
            ?: gallery?.firstOrNull { !it.isBlank() }
}

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Create or edit body of a service; null fields are left out of the JSON.
 */
@Serializable
data class ServiceUpdateBody(
    val name: String? = null,
    @SerialName("name_zh") val nameZh: String? = null,
    val description: String? = null,
    @SerialName("base_price") val basePrice: Double? = null,
    @SerialName("price_unit") val priceUnit: String? = null,
    @SerialName("pricing_type") val pricingType: String? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("is_featured") val isFeatured: Boolean? = null,
    @SerialName("cover_image") val coverImage: String? = null,
    val gallery: List<String>? = null,
)

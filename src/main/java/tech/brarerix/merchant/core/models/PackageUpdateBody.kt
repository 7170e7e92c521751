package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Partial-update body for a package; every field is optional. */
@Serializable
data class PackageUpdateBody(
    val name: String? = null,
    @SerialName("name_zh") val nameZh: String? = null,
    @SerialName("name_ug") val nameUg: String? = null,
    val description: String? = null,
    @SerialName("original_price") val originalPrice: Double? = null,
    @SerialName("package_price") val packagePrice: Double? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("is_featured") val isFeatured: Boolean? = null,
    val services: List<Int>? = null,
    @SerialName("cover_image") val coverImage: String? = null,
    val gallery: List<String>? = null,
)

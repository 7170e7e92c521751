/*
 * Models one merchant package decoded by kotlinx.serialization from snake_case JSON keys, with
 * every field except id defaulted so absent keys still decode. Two computed getters derive a
 * display name and a service ID list from whichever optional fields are filled. Being getter-only,
 * they have no backing field and are left out of serialization.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MerchantPackageItem(
    val id: Int,
    val name: String = "",
    @SerialName("name_zh") val nameZh: String? = null,
    @SerialName("name_ug") val nameUg: String? = null,
    val description: String? = null,
    @SerialName("original_price") val originalPrice: Double? = null,
    @SerialName("package_price") val packagePrice: Double? = null,
    @SerialName("discount_percentage") val discountPercentage: Int? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("is_featured") val isFeatured: Boolean = false,
    @SerialName("cover_image") val coverImage: String? = null,
    val gallery: List<String>? = null,
    @SerialName("order_count") val orderCount: Int? = null,
    val services: List<Int>? = null,
    @SerialName("package_services") val packageServices: List<PackageServiceItem>? = null,
) {
    /**
     * Falls back to name when nameZh is null, empty or blank; for example, nameZh "  " with name
     * "Basic" yields "Basic".
     */
    val displayName: String
        get() = nameZh?.takeIf { it.isNotBlank() } ?: name

    /** Explicit service IDs if present, else the positive service IDs from [packageServices]. */
    val serviceIds: List<Int>
        get() = services?.takeIf { it.isNotEmpty() }
            ?: packageServices?.mapNotNull { it.service.takeIf { s -> s > 0 } }
            ?: emptyList()
}

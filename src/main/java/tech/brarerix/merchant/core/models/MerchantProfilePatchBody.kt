/*
 * Defines a serializable body in which every field is optional and defaults to null, so a caller
 * can fill in only the fields it sets.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps each camelCase property to a snake_case key, while icon and gallery keep their
 * property names as keys.
 */
@Serializable
data class MerchantProfilePatchBody(
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("display_name_zh") val displayNameZh: String? = null,
    @SerialName("contact_phone") val contactPhone: String? = null,
    @SerialName("contact_email") val contactEmail: String? = null,
    @SerialName("business_address") val businessAddress: String? = null,
    @SerialName("description_zh") val descriptionZh: String? = null,
    @SerialName("cover_image") val coverImage: String? = null,
    val icon: String? = null,
    val gallery: List<String>? = null,
    @SerialName("video_url") val videoUrl: String? = null,
)

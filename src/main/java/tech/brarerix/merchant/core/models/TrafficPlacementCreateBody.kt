/*
 * Holds the request body for creating a placement, serialized with the snake_case JSON keys named
 * below.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only productId is required; the other fields default to null and are left out of the output when
 * the Json instance keeps encodeDefaults off.
 */
@Serializable
data class TrafficPlacementCreateBody(
    @SerialName("product_id") val productId: Int,
    @SerialName("service_id") val serviceId: Int? = null,
    val slot: Int? = null,
    @SerialName("title_zh") val titleZh: String? = null,
    @SerialName("cover_image") val coverImage: String? = null,
    @SerialName("link_url") val linkUrl: String? = null
)

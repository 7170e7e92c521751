/*
 * Holds one traffic placement record decoded with kotlinx.serialization, where @SerialName maps
 * snake_case JSON keys such as start_at onto camelCase properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes: id falls back to 0 and
 * the rest to null; quotedPrice and the start/end times stay unparsed strings.
 */
@Serializable
data class TrafficPlacement(
    val id: Int = 0,
    val surface: String? = null,
    val status: String? = null,
    @SerialName("title_zh") val titleZh: String? = null,
    @SerialName("quoted_price") val quotedPrice: String? = null,
    @SerialName("impression_count") val impressionCount: Int? = null,
    @SerialName("click_count") val clickCount: Int? = null,
    @SerialName("start_at") val startAt: String? = null,
    @SerialName("end_at") val endAt: String? = null,
    @SerialName("boost_weight") val boostWeight: Int? = null,
    val priority: Int? = null,
    val slot: Int? = null,
    @SerialName("product_id") val productId: Int? = null,
    @SerialName("is_paid") val isPaid: Boolean? = null,
    @SerialName("product_name") val productName: String? = null,
    @SerialName("service_title") val serviceTitle: String? = null,
)

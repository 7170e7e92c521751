/*
 * Holds one traffic product decoded from JSON, mapping snake_case keys to camelCase fields through
 * SerialName annotations.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key decodes as null, or as 0 for id; price stays a String as received.
 */
@Serializable
data class TrafficProduct(
    val id: Int = 0,
    val surface: String? = null,
    @SerialName("name_zh") val nameZh: String? = null,
    @SerialName("description_zh") val descriptionZh: String? = null,
    @SerialName("duration_days") val durationDays: Int? = null,
    @SerialName("slot_count") val slotCount: Int? = null,
    val price: String? = null,
    @SerialName("boost_weight") val boostWeight: Int? = null,
)

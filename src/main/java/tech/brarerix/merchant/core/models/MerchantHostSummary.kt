/*
 * Serializable summary of a host, with snake_case JSON keys mapped to camelCase properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the JSON decode to null, or to 0 for id.
 */
@Serializable
data class MerchantHostSummary(
    val id: Int = 0,
    @SerialName("display_name") val displayName: String? = null,
    val city: String? = null,
    val bio: String? = null,
    @SerialName("price_min") val priceMin: Double? = null,
    @SerialName("price_max") val priceMax: Double? = null,
    @SerialName("already_bound") val alreadyBound: Boolean? = null,
)

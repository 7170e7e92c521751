/*
 * Serializable tier price entry in which only tier_id is required, and an absent price decodes as
 * the string "0".
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MenuTierPriceRow(
    @SerialName("tier_id") val tierId: Int,
    @SerialName("tier_name") val tierName: String? = null,
    @SerialName("price") val price: String = "0",
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Price of one member tier; both fields are always sent.
 */
@Serializable
data class MenuTierPriceBody(
    @SerialName("tier_id") val tierId: Int,
    val price: String,
)

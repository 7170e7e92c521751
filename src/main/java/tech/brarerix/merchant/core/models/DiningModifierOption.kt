package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One option in a dining modifier group.
 * [priceDelta] is kept as the raw string it arrives as.
 */
@Serializable
data class DiningModifierOption(
    val id: Int = 0,
    @SerialName("group_id") val groupId: Int? = null,
    val name: String = "",
    @SerialName("price_delta") val priceDelta: String? = null,
)

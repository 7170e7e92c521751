/*
 * Serializable loyalty tier record holding an id, a name and an optional name_zh text, with
 * default values used when a key is absent on decode.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoyaltyTierSummary(
    val id: Int = 0,
    val name: String = "",
    @SerialName("name_zh") val nameZh: String? = null,
)

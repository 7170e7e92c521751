/*
 * Serializable modifier option payload: the id may be absent, and price_delta is a string that
 * falls back to "0" when omitted.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MenuModifierOptionBody(
    val id: Int? = null,
    val name: String,
    @SerialName("price_delta") val priceDelta: String? = "0",
)

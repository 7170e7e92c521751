/*
 * Serializable modifier option that requires an id; a missing name decodes as an empty string and
 * a missing price_delta decodes as null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MenuModifierOptionRecord(
    val id: Int,
    val name: String = "",
    @SerialName("price_delta") val priceDelta: String? = null,
)

/*
 * Serializable payload with an action that defaults to "adjust", a required quantity delta kept as
 * a string, and optional notes.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IngredientStockAdjustBody(
    val action: String = "adjust",
    @SerialName("qty_delta") val qtyDelta: String,
    val notes: String? = null,
)

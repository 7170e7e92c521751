/*
 * Serializable payload pairing item ids with scheme ids under snake_case JSON keys; mode falls
 * back to "set" when not given.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MenuItemBatchSchemesBody(
    @SerialName("item_ids") val itemIds: List<Int>,
    @SerialName("scheme_ids") val schemeIds: List<Int>,
    val mode: String = "set",
)

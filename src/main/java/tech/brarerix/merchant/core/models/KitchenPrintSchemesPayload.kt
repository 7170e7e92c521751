package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class KitchenPrintSchemesPayload(
    val items: List<KitchenPrintSchemeRecord>? = null,
    val schemes: List<KitchenPrintSchemeRecord>? = null,
) {
    /**
     * Prefers items, even when empty, over schemes; returns an empty list when both are null.
     */
    fun resolved(): List<KitchenPrintSchemeRecord> = items ?: schemes ?: emptyList()
}

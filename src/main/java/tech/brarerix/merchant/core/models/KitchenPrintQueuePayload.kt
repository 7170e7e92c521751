/*
 * Serializable snapshot pairing a queue summary with its item list; fields missing on decode fall
 * back to an empty summary and list.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class KitchenPrintQueuePayload(
    val summary: KitchenPrintQueueSummary = KitchenPrintQueueSummary(),
    val items: List<KitchenPrintQueueItem> = emptyList(),
)

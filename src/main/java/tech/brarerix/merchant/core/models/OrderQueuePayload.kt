/*
 * Serializable payload carrying order summaries plus an optional queue summary.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/**
 * Defaults let input missing either field decode as empty list and null.
 */
@Serializable
data class OrderQueuePayload(
    val items: List<OrderSummary> = emptyList(),
    val summary: OrderQueueSummary? = null,
)

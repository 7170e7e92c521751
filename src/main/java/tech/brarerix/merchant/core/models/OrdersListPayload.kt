/*
 * Holds a list of order summaries, empty by default, plus an optional count that stays null when
 * absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class OrdersListPayload(
    val items: List<OrderSummary> = emptyList(),
    val count: Int? = null
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/**
 * Front desk queue of order summaries.
 */
@Serializable
data class FrontdeskQueue(
    val items: List<OrderSummary> = emptyList(),
)

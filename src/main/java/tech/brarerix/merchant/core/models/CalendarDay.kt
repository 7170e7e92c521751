/*
 * Describes one calendar day and its order summaries; fields absent from serialized input fall
 * back to defaults, so such a day decodes as bookable, open and without orders.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CalendarDay(
    val date: String = "",
    val bookable: Boolean = true,
    @SerialName("is_closed") val isClosed: Boolean = false,
    val orders: List<OrderSummary> = emptyList()
)

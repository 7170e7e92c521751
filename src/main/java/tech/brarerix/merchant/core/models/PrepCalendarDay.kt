/*
 * Holds one prep-calendar day decoded by kotlinx.serialization from snake_case JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to null, or to an empty string for
 * event_date, instead of failing.
 */
@Serializable
data class PrepCalendarDay(
    @SerialName("event_date") val eventDate: String = "",
    val weekday: Int? = null,
    @SerialName("is_today") val isToday: Boolean? = null,
    @SerialName("order_count") val orderCount: Int? = null,
    @SerialName("line_count") val lineCount: Int? = null,
    @SerialName("dish_sku_count") val dishSkuCount: Int? = null,
    @SerialName("has_activity") val hasActivity: Boolean? = null,
    @SerialName("has_rsvp_pending") val hasRsvpPending: Boolean? = null,
)

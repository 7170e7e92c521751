/*
 * Models a date-ranged preparation calendar decoded with kotlinx.serialization, mapping snake_case
 * JSON keys to a scene, per-day entries and optional totals.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode to null or an empty days list rather than
 * failing.
 */
@Serializable
data class PrepCalendarPayload(
    @SerialName("from_date") val fromDate: String? = null,
    @SerialName("to_date") val toDate: String? = null,
    @SerialName("scene") val scene: String? = null,
    @SerialName("scene_label") val sceneLabel: String? = null,
    @SerialName("days") val days: List<PrepCalendarDay> = emptyList(),
    @SerialName("totals") val totals: PrepCalendarTotals? = null,
)

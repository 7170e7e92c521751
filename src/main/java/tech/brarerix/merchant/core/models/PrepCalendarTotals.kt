package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Rollup counts for the prep calendar. */
@Serializable
data class PrepCalendarTotals(
    @SerialName("active_days") val activeDays: Int? = null,
    @SerialName("order_count") val orderCount: Int? = null,
    @SerialName("line_count") val lineCount: Int? = null,
)

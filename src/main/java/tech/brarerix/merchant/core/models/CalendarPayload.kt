/*
 * Serializable calendar payload holding an optional booking mode string and a list of days.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so input that omits booking_mode or days still decodes.
 */
@Serializable
data class CalendarPayload(
    @SerialName("booking_mode") val bookingMode: String? = null,
    val days: List<CalendarDay> = emptyList(),
)

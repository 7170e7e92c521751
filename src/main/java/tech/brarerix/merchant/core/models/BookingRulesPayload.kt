/*
 * Carries booking rule settings as one serializable value, each property bound through SerialName
 * to a snake_case key such as min_advance_hours.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable with a null default, so input that lacks any of these keys still
 * decodes, leaving that rule null instead of failing.
 */
@Serializable
data class BookingRulesPayload(
    @SerialName("min_advance_hours") val minAdvanceHours: Int? = null,
    @SerialName("max_advance_days") val maxAdvanceDays: Int? = null,
    @SerialName("slot_duration_minutes") val slotDurationMinutes: Int? = null,
    @SerialName("booking_reminder_hours") val bookingReminderHours: Int? = null,
    @SerialName("closed_dates") val closedDates: List<String>? = null,
    @SerialName("closed_weekdays") val closedWeekdays: List<Int>? = null,
    @SerialName("daily_sessions") val dailySessions: List<String>? = null,
    @SerialName("uses_open_availability") val usesOpenAvailability: Boolean? = null,
    @SerialName("confirmation_policy") val confirmationPolicy: String? = null,
    @SerialName("require_payment_to_book") val requirePaymentToBook: Boolean? = null
)

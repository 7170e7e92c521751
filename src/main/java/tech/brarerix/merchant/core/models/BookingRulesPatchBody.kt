package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Pola rules pemesanan. Field null = jangan diubah (PATCH partial — field
 * yang null tidak ikut dikirim di body).
 */
@Serializable
data class BookingRulesPatchBody(
    @SerialName("booking_reminder_hours") val bookingReminderHours: Int? = null,
    @SerialName("closed_dates") val closedDates: List<String>? = null,
    @SerialName("closed_weekdays") val closedWeekdays: List<Int>? = null,
    @SerialName("min_advance_hours") val minAdvanceHours: Int? = null,
    @SerialName("max_advance_days") val maxAdvanceDays: Int? = null,
    @SerialName("slot_duration_minutes") val slotDurationMinutes: Int? = null,
    @SerialName("daily_sessions") val dailySessions: List<String>? = null,
    @SerialName("confirmation_policy") val confirmationPolicy: String? = null,
    @SerialName("require_payment_to_book") val requirePaymentToBook: Boolean? = null,
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Booking write DTOs ────────────────────────────────────────────────────────

@Serializable
data class BookingCreateBody(
    @SerialName("contact_name")   val contactName: String,
    @SerialName("contact_phone")  val contactPhone: String,
    val date: String,
    @SerialName("start_time")     val startTime: String,
    @SerialName("resource_id")    val resourceId: Int? = null,
    @SerialName("service_id")     val serviceId: Int? = null,
    @SerialName("package_id")     val packageId: Int? = null,
    @SerialName("slot_id")        val slotId: Int? = null,
    @SerialName("slot_only")      val slotOnly: Boolean? = true,
    @SerialName("duration_hours") val durationHours: Double? = null,
    @SerialName("event_location") val eventLocation: String? = null,
    val requirements: String? = null,
    @SerialName("guest_count")    val guestCount: Int? = null,
)

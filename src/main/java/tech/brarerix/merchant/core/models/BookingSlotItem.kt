package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One bookable slot of a resource. start_time holds the date, so a slot is matched to a day by
 * text.
 */
@Serializable
data class BookingSlotItem(
    val id: Int = 0,
    @SerialName("resource_id") val resourceId: Int? = null,
    @SerialName("slot_name") val slotName: String? = null,
    @SerialName("start_time") val startTime: String = "",
    @SerialName("end_time") val endTime: String? = null,
    val status: String? = null,
    val remaining: Int? = null,
)

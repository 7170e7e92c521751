package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One prep selection row for an RSVP. Every field is optional on the wire.
 */
@Serializable
data class RsvpPrepSelection(
    @SerialName("line_id") val lineId: Int? = null,
    @SerialName("slot_key") val slotKey: String? = null,
    @SerialName("slot_label") val slotLabel: String? = null,
    @SerialName("combo_name") val comboName: String? = null,
    val qty: Int? = null,
    @SerialName("suggested_qty") val suggestedQty: Int? = null,
    @SerialName("seats_per_table") val seatsPerTable: Int? = null,
)

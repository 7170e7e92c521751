package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ───────────────────────────────────────────────────────────────────────────
// Per-order row inside a shift. Every field has a default, so fields
// missing from the payload decode to empty values.
// ───────────────────────────────────────────────────────────────────────────
@Serializable
data class ShiftDetailOrder(
    @SerialName("order_number")   val orderNumber: String  = "",
    @SerialName("contact_name")   val contactName: String  = "",
    @SerialName("total_paid")     val totalPaid: Double    = 0.0,
)

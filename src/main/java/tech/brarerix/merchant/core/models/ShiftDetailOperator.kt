package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ───────────────────────────────────────────────────────────────────────────
// Per-operator summary row inside a shift.
// ───────────────────────────────────────────────────────────────────────────
@Serializable
data class ShiftDetailOperator(
    @SerialName("operator_name")    val operatorName: String = "",
    @SerialName("payment_count")    val paymentCount: Int    = 0,
    @SerialName("total_amount")     val totalAmount: Double  = 0.0,
)

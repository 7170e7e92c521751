/*
 * Serializable payload for an action: a required action string plus optional note, flag, reason,
 * payment and amount fields, with multi-word properties mapped to snake_case JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires action because it has no default; any other key may be absent and then stays
 * null.
 */
@Serializable
data class OrderActionBody(
    val action: String,
    @SerialName("merchant_note") val merchantNote: String? = null,
    @SerialName("balance_received_offline") val balanceReceivedOffline: Boolean? = null,
    @SerialName("credit_complete") val creditComplete: Boolean? = null,
    @SerialName("early_complete") val earlyComplete: Boolean? = null,
    val reason: String? = null,
    @SerialName("payment_method") val paymentMethod: String? = null,
    val amount: Double? = null,
    @SerialName("cash_tendered") val cashTendered: Double? = null,
    @SerialName("out_trade_no") val outTradeNo: String? = null
)

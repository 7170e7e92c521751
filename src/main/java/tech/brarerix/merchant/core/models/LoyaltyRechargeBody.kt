/*
 * Holds the JSON body for a loyalty recharge: the paid amount plus an optional gift amount and
 * payment method.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case JSON keys map to these properties, and the payment method defaults to "cash" when the
 * caller omits it.
 */
@Serializable
data class LoyaltyRechargeBody(
    @SerialName("pay_amount") val payAmount: Double,
    @SerialName("gift_amount") val giftAmount: Double? = null,
    @SerialName("payment_method") val paymentMethod: String? = "cash",
)

/*
 * Serializable payment extras with snake_case JSON keys; every field defaults to null, so any may
 * be absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderPaymentActionExtras(
    @SerialName("payment_method") val paymentMethod: String? = null,
    val amount: Double? = null,
    @SerialName("cash_tendered") val cashTendered: Double? = null,
)

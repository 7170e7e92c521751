/*
 * Carries a decoded payment-status reply; each field defaults to null, so a reply missing any key
 * still decodes.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrafficPaymentStatus(
    val paid: Boolean? = null,
    @SerialName("payment_status") val paymentStatus: String? = null,
    @SerialName("order_no") val orderNo: String? = null
)

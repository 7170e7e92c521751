package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Reply to issuing a guest checkout QR code for an order; the code itself is in guestCheckout.
 */
@Serializable
data class GuestCheckoutQrcodeIssueResponse(
    @SerialName("order_id") val orderId: Int = 0,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("customer_name") val customerName: String? = null,
    @SerialName("resource_name") val resourceName: String? = null,
    @SerialName("guest_checkout") val guestCheckout: GuestCheckoutPayload? = null,
)

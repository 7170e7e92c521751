/*
 * Carries a traffic payment result for kotlinx.serialization, mapping snake_case keys onto
 * nullable fields whose null defaults let absent keys decode.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only message lacks SerialName, so its JSON key is the property name itself.
 */
@Serializable
data class TrafficPayResult(
    @SerialName("payment_mode") val paymentMode: String? = null,
    @SerialName("order_no") val orderNo: String? = null,
    @SerialName("amount_yuan") val amountYuan: Double? = null,
    @SerialName("placement_id") val placementId: Int? = null,
    @SerialName("code_url") val codeUrl: String? = null,
    @SerialName("qr_image_data_url") val qrImageDataUrl: String? = null,
    val message: String? = null
)

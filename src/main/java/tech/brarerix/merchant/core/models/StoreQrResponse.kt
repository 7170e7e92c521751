package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Store QR ──────────────────────────────────────────────────────────────────

@Serializable
data class StoreQrResponse(
    @SerialName("merchant_id")  val merchantId:  Int?    = null,
    @SerialName("merchant_name") val merchantName: String? = null,
    @SerialName("scene")        val scene:        String? = null,
    @SerialName("intent_label") val intentLabel:  String? = null,
    @SerialName("image_base64") val imageBase64:  String? = null,
)

package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MerchantWallLease(
    val id: Int = 0,
    val status: String? = null,
    val note: String? = null,
    @SerialName("merchant_order_id") val merchantOrderId: Int? = null,
    @SerialName("ends_at") val endsAt: String? = null,
)

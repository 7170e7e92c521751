package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 开台请求体 */
@Serializable
data class PosOpenSessionBody(
    @SerialName("resource_id") val resourceId: Int,
    @SerialName("guest_count") val guestCount: Int? = null,
    @SerialName("contact_name") val contactName: String? = null,
    @SerialName("contact_phone") val contactPhone: String? = null,
)

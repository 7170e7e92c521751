/*
 * Serializable login request body; only code is required, while phone and sms_code default to
 * null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeChatLoginBody(
    val code: String,
    val phone: String? = null,
    @SerialName("sms_code") val smsCode: String? = null,
)

/*
 * Models a WeChat login result; each field defaults to null, so absent keys decode as null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The require_phone_verify and user_id keys map onto the camelCase properties through SerialName.
 */
@Serializable
data class WeChatLoginPayload(
    val success: Boolean? = null,
    val token: String? = null,
    val access: String? = null,
    val refresh: String? = null,
    val error: String? = null,
    @SerialName("require_phone_verify")
    val requirePhoneVerify: Boolean? = null,
    @SerialName("user_id")
    val userId: Int? = null,
)

/*
 * Holds SMS settings for kotlinx serialization; fields missing from input decode as disabled with
 * null phones.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SmsSettingsPayload(
    val enabled: Boolean = false,
    @SerialName("notify_phones") val notifyPhones: List<String>? = null,
)

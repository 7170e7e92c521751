/*
 * Serializable patch body for SMS settings; each field left null is omitted unless the Json
 * instance encodes defaults.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SmsSettingsPatchBody(
    val enabled:      Boolean?      = null,
    @SerialName("notify_phones") val notifyPhones: List<String>? = null,
)

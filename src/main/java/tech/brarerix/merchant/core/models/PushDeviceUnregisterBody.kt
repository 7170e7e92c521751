/*
 * Serializable payload holding a single device token, encoded under the key device_token.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PushDeviceUnregisterBody(
    @SerialName("device_token") val deviceToken: String
)

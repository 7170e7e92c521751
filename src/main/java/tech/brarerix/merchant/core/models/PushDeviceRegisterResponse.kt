/*
 * Decoded reply to a push registration; every field defaults to null, so any key may be absent
 * from the JSON.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PushDeviceRegisterResponse(
    val registered: Boolean? = null,
    @SerialName("device_id") val deviceId: Int? = null,
    @SerialName("merchant_id") val merchantId: Int? = null,
)

/*
 * Decodes a device list together with a count read from the JSON key device_count.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The count is taken as given rather than computed from the list, so the two values can differ.
 */
@Serializable
data class StoreDevicesPayload(
    val devices: List<StoreDeviceRow> = emptyList(),
    @SerialName("device_count") val deviceCount: Int = 0,
)

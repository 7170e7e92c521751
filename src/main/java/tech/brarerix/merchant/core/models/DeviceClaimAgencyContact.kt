/*
 * Serializable agency contact whose snake_case contact fields map to camelCase properties;
 * defaults let absent JSON keys decode.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceClaimAgencyContact(
    val id: Int = 0,
    val name: String = "",
    @SerialName("contact_name")
    val contactName: String? = null,
    @SerialName("contact_phone")
    val contactPhone: String? = null
)

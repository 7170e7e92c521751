/*
 * Serializable table QR code data holding the resource's id and name, a scene and two image
 * strings.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to 0 or to empty strings.
 */
@Serializable
data class PosTableQrcodePayload(
    @SerialName("resource_id")
    val resourceId: Int = 0,
    @SerialName("resource_name")
    val resourceName: String = "",
    val scene: String = "",
    @SerialName("image_base64")
    val imageBase64: String = "",
    @SerialName("app_image_base64")
    val appImageBase64: String = ""
)

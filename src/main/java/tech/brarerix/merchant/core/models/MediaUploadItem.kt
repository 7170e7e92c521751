/*
 * One uploaded media entry; defaults let the JSON omit url, relative_url or name.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaUploadItem(
    val url: String = "",
    @SerialName("relative_url") val relativeUrl: String? = null,
    val name: String? = null
)

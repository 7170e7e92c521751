/*
 * Upload result: a missing uploaded field decodes as an empty list, a missing failed field as
 * null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MediaUploadResponse(
    val uploaded: List<MediaUploadItem> = emptyList(),
    val failed: List<MediaUploadFailure>? = null,
)

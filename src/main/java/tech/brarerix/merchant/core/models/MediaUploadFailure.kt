/*
 * Serializable pair of an optional name and error string; fields missing from the input decode to
 * null.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class MediaUploadFailure(
    val name: String? = null,
    val error: String? = null,
)

/*
 * Serializable body carrying optional from/to strings and resource IDs, with two properties mapped
 * to snake_case JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SlotsGenerateBody(
    val from: String? = null,
    val to: String? = null,
    @SerialName("resource_ids") val resourceIds: List<Int>? = null,
    @SerialName("overwrite_empty") val overwriteEmpty: Boolean = false,
)

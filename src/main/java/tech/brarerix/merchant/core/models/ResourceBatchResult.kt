/*
 * Maps a JSON object with snake_case keys to four named counts, a plain count and two optional
 * sample strings; absent keys decode as zero or null through the defaults.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResourceBatchResult(
    @SerialName("created_count") val createdCount: Int = 0,
    @SerialName("skipped_count") val skippedCount: Int = 0,
    @SerialName("removed_count") val removedCount: Int = 0,
    @SerialName("blocked_count") val blockedCount: Int = 0,
    val count: Int = 0,
    @SerialName("sample_first") val sampleFirst: String? = null,
    @SerialName("sample_last") val sampleLast: String? = null,
)

/*
 * Retry batch result: a retried count (0 if absent) plus job IDs, which use the serialized key
 * job_ids.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KitchenPrintQueueRetryBatchResult(
    val retried: Int = 0,
    @SerialName("job_ids") val jobIds: List<String> = emptyList(),
)

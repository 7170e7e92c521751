/*
 * Serializable batch-cancel result whose fields decode as zero and an empty job_ids list when
 * absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KitchenPrintQueueCancelBatchResult(
    val cancelled: Int = 0,
    @SerialName("job_ids")
    val jobIds: List<String> = emptyList()
)

/*
 * Request body naming print jobs under job_ids, plus a force flag that defaults to false.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KitchenPrintQueueBatchBody(
    @SerialName("job_ids") val jobIds: List<String> = emptyList(),
    val force: Boolean = false,
)

/*
 * Holds the front desk's pending confirm, reschedule and refund counts, read from snake_case JSON
 * keys; each count defaults to zero when its key is absent.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FrontdeskInbox(
    @SerialName("pending_confirm")
    val pendingConfirm: Int = 0,
    @SerialName("pending_reschedule")
    val pendingReschedule: Int = 0,
    @SerialName("pending_refund")
    val pendingRefund: Int = 0,
)

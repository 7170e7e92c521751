/*
 * Carries counts of pending inbox items, serialized through kotlinx.serialization under snake_case
 * JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each count defaults to zero, so JSON lacking any of these keys still decodes.
 */
@Serializable
data class InboxSummary(
    @SerialName("pending_confirm") val pendingConfirm: Int = 0,
    @SerialName("pending_reschedule") val pendingReschedule: Int = 0,
    @SerialName("pending_refund") val pendingRefund: Int = 0,
    @SerialName("waitlist_pending") val waitlistPending: Int = 0,
    @SerialName("waitlist_convertible") val waitlistConvertible: Int = 0,
)

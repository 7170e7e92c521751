/*
 * Holds order counts by status plus contract and balance-due money totals, decoded with
 * kotlinx.serialization, where SerialName maps the snake_case keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because each field defaults to null, decoding still succeeds when the payload leaves out any
 * count or total.
 */
@Serializable
data class OrderQueueSummary(
    val total: Int? = null,
    val pending: Int? = null,
    val confirmed: Int? = null,
    val arrived: Int? = null,
    @SerialName("in_progress") val inProgress: Int? = null,
    val completed: Int? = null,
    @SerialName("reschedule_pending") val reschedulePending: Int? = null,
    @SerialName("contract_total") val contractTotal: Double? = null,
    @SerialName("balance_due_total") val balanceDueTotal: Double? = null,
)

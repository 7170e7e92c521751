/*
 * Carries one event run of an order as decoded JSON: its current stage, task progress counts and
 * task items.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to defaults: 0 ids, null stage and counts, empty tasks.
 */
@Serializable
data class EventRunPayload(
    val id: Int = 0,
    @SerialName(value = "order_id") val orderId: Int = 0,
    @SerialName(value = "current_stage") val currentStage: String? = null,
    @SerialName(value = "current_stage_label") val currentStageLabel: String? = null,
    @SerialName(value = "tasks_done") val tasksDone: Int? = null,
    @SerialName(value = "tasks_total") val tasksTotal: Int? = null,
    val tasks: List<EventRunTaskItem> = emptyList(),
)

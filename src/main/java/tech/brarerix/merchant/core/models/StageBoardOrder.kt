/*
 * Represents one order shown on a stage board, decoded from JSON whose snake_case keys map to
 * properties through SerialName.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object that lacks a key still decodes, with orderId set
 * to 0 and the rest set to null.
 */
@Serializable
data class StageBoardOrder(
  @SerialName("order_id") val orderId: Int = 0,
  @SerialName("order_number") val orderNumber: String? = null,
  @SerialName("contact_name") val contactName: String? = null,
  @SerialName("resource_name") val resourceName: String? = null,
  val time: String? = null,
  @SerialName("tasks_done") val tasksDone: Int? = null,
  @SerialName("tasks_total") val tasksTotal: Int? = null,
  @SerialName("current_stage_label") val currentStageLabel: String? = null,
)

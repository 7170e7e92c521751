/*
 * Counts kitchen print jobs by state; missing counts decode as zero.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

@Serializable
data class KitchenPrintQueueSummary(
  val pending: Int = 0,
  val delivering: Int = 0,
  val failed: Int = 0,
)

/*
 * Kitchen print scheme decoded from snake_case keys; only id is required, and a missing is_active
 * becomes true.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KitchenPrintSchemeRecord(
  val id: Int,
  val name: String = "",
  @SerialName("slip_kind") val slipKind: String? = null,
  @SerialName("is_active") val isActive: Boolean? = true,
  @SerialName("menu_item_count") val menuItemCount: Int? = null,
)

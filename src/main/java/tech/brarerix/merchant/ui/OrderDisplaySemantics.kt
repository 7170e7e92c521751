/*
 * Maps an order status string to its accent color by delegating to MerchantStatusColor.forStatus.
 */
package tech.brarerix.merchant.ui

import androidx.compose.ui.graphics.Color
import tech.brarerix.merchant.ui.theme.MerchantStatusColor

object OrderDisplaySemantics {
  fun accentColor(status: String): Color = MerchantStatusColor.forStatus(status)
}

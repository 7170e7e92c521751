/*
 * Corner radii in dp; each shape reuses its radius value, so editing Card or Compact also changes
 * its shape.
 */
package tech.brarerix.merchant.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object MerchantRadius {
  val Card = 16.dp
  val Compact = 12.dp
  val Control = 14.dp

  val CardShape = RoundedCornerShape(Card)
  val CompactShape = RoundedCornerShape(Compact)
}

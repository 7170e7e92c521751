/*
 * Holds fixed dp spacing values as constants with no logic.
 */
package tech.brarerix.merchant.ui.theme

import androidx.compose.ui.unit.dp

object MerchantSpacing {
  val Grid = 8.dp
  val CardPadding = 16.dp
  val Section = 24.dp
  val ChipGap = 10.dp
  val Rail = 4.dp
}

/*
 * Holds fixed ARGB brand colors in light and dark surface pairs; Theme.kt swaps Primary and
 * PrimaryContainer for its dark scheme.
 */
package tech.brarerix.merchant.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Merchant-specific brand colors.
 */
object MerchantBrand {
  val Primary = Color(0xFF1B4D3E)
  val OnPrimary = Color(0xFFFFFFFF)
  val PrimaryContainer = Color(0xFFD8E8E1)

  val Surface = Color(0xFFF4F6F5)
  val OnSurface = Color(0xFF14201C)

  val SurfaceDark = Color(0xFF101814)
  val OnSurfaceDark = Color(0xFFE8EFEC)
}

package tech.brarerix.merchant.core.ui

import androidx.compose.ui.graphics.Color
import tech.brarerix.merchant.ui.theme.MerchantBrand

/** Text colours on light surfaces: Ink for main text, Muted for secondary text. */
object MerchantPalette {
    val Ink: Color = MerchantBrand.OnSurface
    val Muted: Color = MerchantBrand.OnSurface.copy(alpha = 0.6f)
}

/*
 * Builds light and dark Material 3 color schemes from the brand and status palettes, then wraps
 * content in MaterialTheme with one of them. Color slots not set here keep Material's defaults.
 */
package tech.brarerix.merchant.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val LightColors =
  lightColorScheme(
    primary = MerchantBrand.Primary,
    onPrimary = MerchantBrand.OnPrimary,
    primaryContainer = MerchantBrand.PrimaryContainer,
    tertiary = MerchantStatusColor.InProgress,
    background = MerchantBrand.Surface,
    onBackground = MerchantBrand.OnSurface,
    surface = MerchantBrand.Surface,
    onSurface = MerchantBrand.OnSurface,
  )

/**
 * Dark mode inverts the brand pair: primary takes PrimaryContainer, while onPrimary and
 * primaryContainer take Primary.
 */
private val DarkColors =
  darkColorScheme(
    primary = MerchantBrand.PrimaryContainer,
    onPrimary = MerchantBrand.Primary,
    primaryContainer = MerchantBrand.Primary,
    tertiary = MerchantStatusColor.InProgress,
    background = MerchantBrand.SurfaceDark,
    onBackground = MerchantBrand.OnSurfaceDark,
    surface = MerchantBrand.SurfaceDark,
    onSurface = MerchantBrand.OnSurfaceDark,
  )

@Composable
fun BrarerixMerchantTheme(
  darkTheme: Boolean = false,
  content: @Composable () -> Unit,
) {
  // darkTheme defaults to false, so the light scheme applies unless the caller passes true; no
  // system setting is read here.
  MaterialTheme(
    colorScheme = if (darkTheme) DarkColors else LightColors,
    typography = Typography(),
    content = content,
  )
}

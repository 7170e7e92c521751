package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.settings.SettingsScreen

/** Destinasi tetapan; butang kembali keluar dari tindanan navigasi. */
internal fun settingsDestination(
    api: MerchantConsoleApi,
    nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
  SettingsScreen(api, onBack = nav::popBackStack)
}

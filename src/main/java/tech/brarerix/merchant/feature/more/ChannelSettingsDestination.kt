package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.channels.ChannelSettingsScreen

/** Destinasi tetapan saluran; butang kembali keluar dari tindanan navigasi. */
internal fun channelSettingsDestination(
    api: MerchantConsoleApi,
    nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
  ChannelSettingsScreen(api, onBack = nav::popBackStack)
}

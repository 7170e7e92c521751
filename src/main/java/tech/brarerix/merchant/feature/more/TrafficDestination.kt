package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.traffic.TrafficScreen

/** Destinasi lalulintas; hak sunting diambil dari [AccessSnapshot.canEditProfile]. */
internal fun trafficDestination(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
  TrafficScreen(api, access.canEditProfile, onBack = nav::popBackStack)
}

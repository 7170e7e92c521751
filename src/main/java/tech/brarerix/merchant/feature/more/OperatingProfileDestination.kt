package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessRepository
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.operating.OperatingProfileScreen

/** Destinasi profil operasi; menerima [AccessRepository] bersama API. */
internal fun operatingProfileDestination(
    api: MerchantConsoleApi,
    repository: AccessRepository,
    nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
  OperatingProfileScreen(api, repository, onBack = nav::popBackStack)
}

package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.banquet.WeddingPlansScreen

/** Destinasi plan kahwin; membuka butiran pesanan melalui laluan order_detail. */
internal fun weddingPlansDestination(
    api: MerchantConsoleApi,
    nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
  WeddingPlansScreen(
      api,
      onBack = nav::popBackStack,
      onOpenOrder = { id -> nav.navigate("order_detail/$id") },
  )
}

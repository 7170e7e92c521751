package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.feature.cashier.CashierGuideScreen

/** Destinasi panduan kasir; tidak memerlukan API. */
internal fun cashierGuideDestination(
    nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
  CashierGuideScreen(onBack = nav::popBackStack)
}

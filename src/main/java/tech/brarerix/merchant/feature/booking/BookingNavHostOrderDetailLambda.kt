/*
 * Builds the content for the order detail destination: it reads the integer orderId argument from
 * the back stack entry and shows OrderDetailScreen for it. Going back pops the stack, and opening
 * dining navigates to a route built from the id.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.orders.OrderDetailScreen

/** Destination content for the order detail route; renders nothing when the entry has no arguments. */
internal fun bookingNavHostOrderDetailLambda(
  api: MerchantConsoleApi,
  access: AccessSnapshot,
  nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
  val arguments = entry.arguments
  if (arguments != null) {
    // Bundle.getInt returns 0 when the key is absent.
    val orderId = arguments.getInt("orderId")
    // For example, a dining id of 42 navigates to "dining/42".
    OrderDetailScreen(
      orderId = orderId,
      api = api,
      access = access,
      onBack = { nav.popBackStack() },
      onOpenDining = { id -> nav.navigate("dining/$id") },
    )
  }
}

/*
 * Hosts the orders flow as a navigation graph with three routes: an order list, one order's detail
 * and its dining view. The list opens detail by order id, and detail opens the dining route with
 * the same id; both inner screens pop the back stack to go back. The api and access objects reach
 * every screen, while the optional initial values let a caller preset list state or jump straight
 * to one order's detail.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream

@Composable
fun OrdersNavHost(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    liveStream: OrderLiveStream? = null,
    initialSearchQuery: String? = null,
    initialFilter: OrdersFilter? = null,
    initialMode: OrdersDisplayMode? = null,
    initialOrderId: Int? = null,
    onSearchQueryConsumed: () -> Unit = {},
    onInitialFilterConsumed: () -> Unit = {},
    onInitialModeConsumed: () -> Unit = {},
    onInitialOrderIdConsumed: () -> Unit = {}
) {
    val nav = rememberNavController()
    // Keyed on initialOrderId, so it reruns only when that value changes. For example, 42 pushes
    // "detail/42" on top of "list", so going back lands on the list; the consumed callback then
    // lets the caller clear the value.
    LaunchedEffect(initialOrderId) {
        if (initialOrderId != null) {
            nav.navigate("detail/$initialOrderId")
            onInitialOrderIdConsumed()
        }
    }
    NavHost(navController = nav, startDestination = "list") {
        composable("list") {
            // The initial search, filter and mode go only to the list screen, paired with their
            // consumed callbacks, and that screen decides when each is used.
            OrdersScreen(
                api = api,
                access = access,
                liveStream = liveStream,
                onOpenOrder = { id -> nav.navigate("detail/$id") },
                initialSearchQuery = initialSearchQuery,
                initialFilter = initialFilter,
                initialMode = initialMode,
                onSearchQueryConsumed = onSearchQueryConsumed,
                onInitialFilterConsumed = onInitialFilterConsumed,
                onInitialModeConsumed = onInitialModeConsumed
            )
        }
        composable(
            route = "detail/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.IntType })
        ) { entry ->
            val id = entry.arguments?.getInt("orderId") ?: return@composable
            OrderDetailScreen(
                orderId = id,
                api = api,
                access = access,
                onBack = { nav.popBackStack() },
                onOpenDining = { orderId -> nav.navigate("dining/$orderId") }
            )
        }
        // The detail screen passes its order id, which the dining screen loads.
        composable(
            route = "dining/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.IntType })
        ) { entry ->
            val id = entry.arguments?.getInt("orderId") ?: return@composable
            OrderDiningScreen(id, null, api, access, onBack = { nav.popBackStack() })
        }
    }
}

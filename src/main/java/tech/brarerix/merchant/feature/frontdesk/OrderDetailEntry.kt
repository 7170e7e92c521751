/*
 * Shows one order's detail screen for a route carrying an orderId argument, with callbacks that
 * pop back or move on to that order's dining view.
 */
package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.orders.OrderDetailScreen

internal class OrderDetailEntry(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Only a missing arguments bundle hits the early return, leaving the destination empty;
        // Bundle.getInt yields 0, not null, when the key is absent.
        val orderId: Int = entry.arguments?.getInt("orderId") ?: return
        // Back out.
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // Open the order's dining view.
        val onOpenDining: (Int) -> Unit = remember(nav) { { id -> nav.navigate("dining/$id") } }
        // For example, onOpenDining(7) navigates to "dining/7".
        OrderDetailScreen(orderId, api, snapshot, onBack, onOpenDining)
    }
}

/*
 * Shows the dining view for the order whose id the back-stack entry carries, with a back action
 * that pops the stack.
 */
package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.orders.OrderDiningScreen

internal class OrderDiningEntry(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Same argument rule as the detail entry: a null arguments bundle returns before anything
        // is drawn, and an absent orderId key reads as 0.
        val orderId: Int = entry.arguments?.getInt("orderId") ?: return
        // Back out.
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        OrderDiningScreen(orderId, null, api, snapshot, onBack = onBack)
    }
}

/*
 * Hosts the waitlist screen as a destination, handing it the API, access snapshot and two
 * remembered callbacks: one pops back, the other opens an order's detail route.
 */
package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.booking.WaitlistScreen

internal class WaitlistEntry(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back out.
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // Open the order detail.
        val onOpenDetail: (Int) -> Unit = remember(nav) { { orderId -> nav.navigate("detail/$orderId") } }
        // For example, choosing order 15 calls onOpenDetail(15), which navigates to "detail/15",
        // the same route the dashboard uses for order detail.
        WaitlistScreen(api, snapshot, onBack, onOpenDetail)
    }
}

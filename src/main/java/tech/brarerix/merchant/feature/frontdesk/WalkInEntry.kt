/*
 * Hosts the walk-in screen as a destination; unlike the other entry classes here it takes no
 * access snapshot, only the API and the nav controller.
 */
package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.walkin.WalkInScreen

internal class WalkInEntry(
    private val api: MerchantConsoleApi,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * Reads neither the animated scope nor the back-stack entry.
     */
    @Composable
    override operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Closing the walk-in does nothing here.
        val onClose: () -> Unit = remember { {} }
        // Open the walk-in order's dining view.
        val onOpenDining: (Int) -> Unit = remember(nav) { { orderId -> nav.navigate("dining/$orderId") } }
        // Passes showBack = false; onOpenDining(9) navigates to "dining/9" on top of this screen
        // without popping it first.
        WalkInScreen(api, onClose, onOpenDining, showBack = false)
    }
}

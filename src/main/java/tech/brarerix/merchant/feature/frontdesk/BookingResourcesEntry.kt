/*
 * Renders the booking-resources setup screen as a navigation destination, passing along the
 * console API and access snapshot it was built with and a back action that pops the back stack.
 */
package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.booking.BookingResourcesScreen

internal class BookingResourcesEntry(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val nav: NavHostController,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * Takes the animated scope and back-stack entry that a destination body receives, but reads
     * neither.
     */
    @Composable
    override operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back out.
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        BookingResourcesScreen(api, snapshot, onBack)
    }
}

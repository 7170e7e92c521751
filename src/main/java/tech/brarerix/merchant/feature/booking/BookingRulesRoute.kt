/*
 * Wraps the booking rules screen as a composable that is invoked with an animation scope and a
 * back stack entry. It passes the screen the API, one permission flag and a back action that pops
 * the navigation stack.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class BookingRulesRoute(
    private val api: MerchantConsoleApi,
    private val access: AccessSnapshot,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // Only the booking write flag is passed on, not the whole access snapshot, so the rules
        // screen sees just this one permission.
        val canEdit = access.canWriteBooking
        BookingRulesScreen(
            api = api,
            canWriteBooking = canEdit,
            onBack = { nav.popBackStack() },
        )
    }
}

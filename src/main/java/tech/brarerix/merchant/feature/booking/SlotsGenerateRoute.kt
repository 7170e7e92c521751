/*
 * Wraps the slot generation screen, which gets only the API and a back action that pops the
 * navigation stack. Unlike the other routes here, it takes no access snapshot.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class SlotsGenerateRoute(
    private val api: MerchantConsoleApi,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        BookingSlotsGenerateScreen(api = api, onBack = { nav.popBackStack() })
    }
}

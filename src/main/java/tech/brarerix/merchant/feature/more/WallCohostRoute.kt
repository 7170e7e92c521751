/*
 * Wires the WallCohost screen into navigation. It receives the console API and a trailing lambda
 * that returns to the previous destination by popping the back stack.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.banquet.WallCohostScreen

internal class WallCohostRoute(
    private val api: MerchantConsoleApi,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        WallCohostScreen(api) { nav.popBackStack() }
    }
}

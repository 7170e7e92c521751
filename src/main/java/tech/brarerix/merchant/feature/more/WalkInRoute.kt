/*
 * Opens the walk-in screen with the console API, a back action and a callback that moves on to an
 * order's dining route by id.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.walkin.WalkInScreen

internal class WalkInRoute(
    private val api: MerchantConsoleApi,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        WalkInScreen(
            api,
            { nav.popBackStack() },
            { id: Int -> nav.navigate("order_dining/" + id) },
        )
    }
}

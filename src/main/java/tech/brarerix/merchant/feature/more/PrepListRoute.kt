/*
 * Hosts the prep list screen with the console API, the access snapshot and two navigation actions:
 * back pops the stack, and an id opens an order detail route.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.kitchen.PrepListScreen

internal class PrepListRoute(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        PrepListScreen(
            api,
            snapshot,
            { nav.popBackStack() },
            { id: Int -> nav.navigate("order_detail/" + id) },
        )
    }
}

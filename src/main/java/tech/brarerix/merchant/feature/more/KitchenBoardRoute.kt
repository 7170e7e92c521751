/*
 * Renders the kitchen board for a navigation destination, passing along the console API and the
 * access snapshot given at construction.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.kitchen.KitchenBoardScreen

internal class KitchenBoardRoute(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Every composition passes the same snapshot object that the constructor received, and the
        // back action pops the stack.
        KitchenBoardScreen(api, snapshot, { nav.popBackStack() })
    }
}

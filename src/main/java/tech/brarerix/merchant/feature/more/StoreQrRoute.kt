/*
 * Shows the store QR screen inside navigation and passes it the console API and a back callback.
 * The route keeps no state beyond the API and nav controller it was built with.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.store.StoreQrScreen

internal class StoreQrRoute(
    private val api: MerchantConsoleApi,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        StoreQrScreen(api, { nav.popBackStack() })
    }
}

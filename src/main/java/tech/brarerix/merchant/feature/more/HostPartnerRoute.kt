/*
 * Connects the host partner screen to the navigation host by passing it the console API and a back
 * callback that pops the current entry off the nav controller's stack.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.banquet.HostPartnerScreen

internal class HostPartnerRoute(
    private val api: MerchantConsoleApi,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        HostPartnerScreen(api) { nav.popBackStack() }
    }
}

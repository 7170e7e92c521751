/*
 * Binds the hardware devices screen to navigation. The route holds the console API and the nav
 * controller, and each composition passes the API to the screen along with a back action that pops
 * the back stack.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.hardware.HardwareDevicesScreen

internal class HardwareDevicesRoute(
    private val api: MerchantConsoleApi,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        HardwareDevicesScreen(api) { nav.popBackStack() }
    }
}

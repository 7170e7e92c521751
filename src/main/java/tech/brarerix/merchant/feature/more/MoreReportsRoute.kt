/*
 * Shows the reports screen with the console API and no permission flags; its back action pops the
 * top entry off the navigation back stack.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.reports.ReportsScreen

@Composable
internal fun AnimatedContentScope.MoreReportsRoute(
    nav: NavHostController,
    api: MerchantConsoleApi,
    entry: NavBackStackEntry
) {
    ReportsScreen(api, onBack = { nav.popBackStack() })
}

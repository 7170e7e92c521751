/*
 * Shows the finance screen as a navigation route, passing the console API and the withdraw
 * permission from the access snapshot; its back action pops the top entry off the back stack.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.finance.FinanceScreen

@Composable
internal fun AnimatedContentScope.MoreFinanceRoute(
    nav: NavHostController,
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    entry: NavBackStackEntry
) {
    FinanceScreen(api, canWithdraw = access.canWithdraw, onBack = { nav.popBackStack() })
}

/*
 * Shows the invites screen with the console API; it takes no permission flags, and its back action
 * pops the top entry off the navigation back stack.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.invites.InvitesScreen

@Composable
internal fun AnimatedContentScope.MoreInvitesRoute(
    nav: NavHostController,
    api: MerchantConsoleApi,
    entry: NavBackStackEntry
) {
    InvitesScreen(api, onBack = { nav.popBackStack() })
}

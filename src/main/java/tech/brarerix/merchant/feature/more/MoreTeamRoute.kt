/*
 * Shows the team list with the member-management flag and links each edit action to the member
 * editor route.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.team.TeamScreen

@Composable
internal fun AnimatedContentScope.MoreTeamRoute(
    nav: NavHostController,
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    entry: NavBackStackEntry
) {
    // The edit callback appends the member id to team_edit, so member 42 navigates to
    // team_edit/42.
    TeamScreen(
        api, access.canManageMembers,
        onBack = { nav.popBackStack() },
        onEditMember = { id -> nav.navigate("team_edit/$id") }
    )
}

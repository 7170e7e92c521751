/*
 * Opens the editor for one team member, reading the member id from the navigation entry and
 * passing the member-management flag from the access snapshot.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.team.TeamMemberEditScreen

@Composable
internal fun AnimatedContentScope.MoreTeamMemberEditRoute(
    nav: NavHostController,
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    entry: NavBackStackEntry
) {
    // Nothing is shown when the entry carries no arguments
    val id = entry.arguments?.getInt("memberId") ?: return
    // If arguments exist but lack memberId, Bundle.getInt returns 0, so the editor opens with
    // memberId 0.
    TeamMemberEditScreen(
        memberId = id, api = api,
        canManage = access.canManageMembers,
        onBack = { nav.popBackStack() }
    )
}

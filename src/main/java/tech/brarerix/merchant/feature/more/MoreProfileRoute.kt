/*
 * Shows the profile screen with the console API, making it editable only when the access snapshot
 * grants profile editing; its back action pops the top navigation entry.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.profile.ProfileScreen

@Composable
internal fun AnimatedContentScope.MoreProfileRoute(
    nav: NavHostController,
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    entry: NavBackStackEntry
) {
    ProfileScreen(api, onBack = { nav.popBackStack() }, editable = access.canEditProfile)
}

/*
 * Wraps the booking resources management screen with the API, the full access snapshot and two
 * navigation actions. Back pops the stack, and opening categories navigates to the "categories"
 * route.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class ResourcesRoute(
    private val api: MerchantConsoleApi,
    private val access: AccessSnapshot,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        BookingResourcesManageScreen(
            api = api,
            access = access,
            onBack = { nav.popBackStack() },
            onOpenCategories = { nav.navigate("categories") },
        )
    }
}

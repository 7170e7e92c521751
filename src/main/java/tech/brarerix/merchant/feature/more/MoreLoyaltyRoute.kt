/*
 * Opens the loyalty screen without a preselected customer, handing it the console API and the
 * loyalty write and adjust flags from the access snapshot.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.loyalty.LoyaltyScreen

@Composable
internal fun AnimatedContentScope.MoreLoyaltyRoute(
    nav: NavHostController,
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    entry: NavBackStackEntry
) {
    // Same screen as the customer route, but initialDetailCustomerId is left at its default.
    LoyaltyScreen(
        api, onBack = { nav.popBackStack() },
        canWrite = access.canWriteLoyalty,
        canAdjust = access.canAdjustLoyalty
    )
}

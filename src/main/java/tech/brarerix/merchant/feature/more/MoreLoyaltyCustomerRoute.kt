/*
 * Opens the loyalty screen focused on one customer, taking the customer id from the navigation
 * entry's arguments and the write and adjust permissions from the access snapshot.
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
internal fun AnimatedContentScope.MoreLoyaltyCustomerRoute(
    nav: NavHostController,
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    entry: NavBackStackEntry
) {
    // Null only when the entry has no arguments; a bundle without the customerId key yields 0 from
    // Bundle.getInt.
    val cid = entry.arguments?.getInt("customerId")
    LoyaltyScreen(
        api, onBack = { nav.popBackStack() },
        canWrite = access.canWriteLoyalty,
        canAdjust = access.canAdjustLoyalty,
        initialDetailCustomerId = cid
    )
}

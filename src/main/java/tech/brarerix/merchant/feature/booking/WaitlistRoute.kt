/*
 * Wraps the waitlist screen with the API, the access snapshot, a back action that pops the stack
 * and an order-open action that navigates to the order detail route.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class WaitlistRoute(
    private val api: MerchantConsoleApi,
    private val access: AccessSnapshot,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        WaitlistScreen(
            api = api,
            access = access,
            onBack = { nav.popBackStack() },
            onOpenOrder = { orderId -> nav.navigate("detail/$orderId") },
        )
    }
}

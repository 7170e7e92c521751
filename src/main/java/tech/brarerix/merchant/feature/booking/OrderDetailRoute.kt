/*
 * Shows the order dining screen for the order id carried in the back stack entry's arguments. It
 * passes no live stream and a back action that pops the stack.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.orders.OrderDiningScreen

internal class OrderDetailRoute(
    private val api: MerchantConsoleApi,
    private val access: AccessSnapshot,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // With no arguments bundle nothing is composed, so the destination stays blank instead of
        // failing.
        val arguments = entry.arguments ?: return
        // Bundle.getInt yields 0 when the key is absent, so a missing id reaches the screen as
        // order 0.
        val orderId = arguments.getInt("orderId")
        OrderDiningScreen(
            orderId = orderId,
            live = null,
            api = api,
            access = access,
            onBack = { nav.popBackStack() },
        )
    }
}

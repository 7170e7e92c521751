/*
 * Shows the order detail destination for the order id carried in the back-stack entry's arguments.
 * Two callbacks are remembered in separate replace groups: one pops the back stack and one opens
 * the dining route for an order. Each is rebuilt only when the navigation controller instance
 * changes. When the entry has no arguments bundle, no screen is composed and only the trace
 * section is closed.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.orders.OrderDetailScreen

internal class MoreNavHostDestination11(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                -1515508828, changed, -1,
                "tech.brarerix.merchant.feature.more.MoreNavHost.<anonymous>.<anonymous>.<anonymous> (MoreScreen.kt:214)"
            )
        }
        val arguments = entry.arguments
        if (arguments != null) {
            // Bundle.getInt returns 0 when the bundle lacks the orderId key, so a missing id
            // reaches the detail screen as 0.
            val orderId = arguments.getInt("orderId")
            composer.startReplaceGroup(-1104076690)
            val navChanged = composer.changedInstance(nav)
            val controller = nav
            var rememberedBack = composer.rememberedValue()
            // The stored lambda is reused unless this is the first composition or the controller
            // instance is new. The changedInstance and rememberedValue calls must keep the same
            // order on every composition, because the composer reads its slots by position.
            if (navChanged || rememberedBack === Composer.Empty) {
                rememberedBack = {
                    controller.popBackStack()
                    Unit
                }
                composer.updateRememberedValue(rememberedBack)
            }
            @Suppress("UNCHECKED_CAST")
            val onBack = rememberedBack as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1104074898)
            val navChangedForDining = composer.changedInstance(nav)
            val diningController = nav
            var rememberedDining = composer.rememberedValue()
            if (navChangedForDining || rememberedDining === Composer.Empty) {
                // The dining route is built from the given id, so order 42 navigates to
                // order_dining/42.
                rememberedDining = { diningOrderId: Int ->
                    diningController.navigate("order_dining/" + diningOrderId)
                }
                composer.updateRememberedValue(rememberedDining)
            }
            @Suppress("UNCHECKED_CAST")
            val onOpenDining = rememberedDining as (Int) -> Unit
            composer.endReplaceGroup()
            OrderDetailScreen(orderId, api, snapshot, onBack, onOpenDining, composer, 0, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

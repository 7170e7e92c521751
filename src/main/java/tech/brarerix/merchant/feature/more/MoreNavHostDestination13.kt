/*
 * Shows the dining screen for the order id taken from the back-stack entry's arguments, and gives
 * it a remembered callback that pops the back stack. The callback lives in the composer's
 * remembered slot inside one replace group. It is rebuilt only on the first composition or when a
 * different controller instance is passed. If the entry carries no arguments bundle, the
 * destination composes nothing, but the trace section opened above is still closed before
 * returning.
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
import tech.brarerix.merchant.feature.orders.OrderDiningScreen

internal class MoreNavHostDestination13(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                -1352743112, changed, -1,
                "tech.brarerix.merchant.feature.more.MoreNavHost.<anonymous>.<anonymous>.<anonymous> (MoreScreen.kt:227)"
            )
        }
        val arguments = entry.arguments
        if (arguments != null) {
            // A bundle without the orderId key yields 0 here, and that 0 is passed on as the order
            // id.
            val orderId = arguments.getInt("orderId")
            composer.startReplaceGroup(-1104057042)
            val navChanged = composer.changedInstance(nav)
            val controller = nav
            var remembered = composer.rememberedValue()
            if (navChanged || remembered === Composer.Empty) {
                remembered = {
                    controller.popBackStack()
                    Unit
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onBack = remembered as () -> Unit
            composer.endReplaceGroup()
            // The second and fifth screen arguments are passed as null.
            OrderDiningScreen(orderId, null, api, snapshot, null, onBack, composer, 48, 16)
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

/*
 * Shows the reviews screen, passing the console API and a back callback that pops the navigation
 * stack. This destination takes no access snapshot, so no permission flag reaches the screen. The
 * callback is remembered in a replace group and replaced only when a different controller instance
 * is supplied or the slot is still empty.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.reviews.ReviewsScreen

internal class MoreNavHostDestination17(
    private val api: MerchantConsoleApi,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                -929619532, changed, -1,
                "tech.brarerix.merchant.feature.more.MoreNavHost.<anonymous>.<anonymous>.<anonymous> (MoreScreen.kt:246)"
            )
        }
        composer.startReplaceGroup(-1104038994)
        val navChanged = composer.changedInstance(nav)
        val controller = nav
        var remembered = composer.rememberedValue()
        if (navChanged || remembered === Composer.Empty) {
            // The lambda captures the local controller copy and returns Unit after popping, so
            // popBackStack's Boolean result is discarded.
            remembered = {
                controller.popBackStack()
                Unit
            }
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = remembered as () -> Unit
        composer.endReplaceGroup()
        ReviewsScreen(api, onBack, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

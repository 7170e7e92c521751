/*
 * Shows the services screen with the services write permission from the access snapshot and a back
 * callback that pops the navigation stack. The callback is kept in the composer's remembered slot
 * inside a replace group. It is created on the first composition or when a different controller
 * instance appears, and reused otherwise, so ServicesScreen receives the same function each time.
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
import tech.brarerix.merchant.feature.services.ServicesScreen

internal class MoreNavHostDestination15(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                1006302326, changed, -1,
                "tech.brarerix.merchant.feature.more.MoreNavHost.<anonymous>.<anonymous>.<anonymous> (MoreScreen.kt:240)"
            )
        }
        // The flag is read fresh on each call rather than remembered, so it matches the snapshot
        // this object holds.
        val canWriteServices = snapshot.canWriteServices
        composer.startReplaceGroup(-1104047378)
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
        ServicesScreen(api, canWriteServices, onBack, composer, 0)
        // The trace end is emitted only when tracing is active, matching the guarded start above.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

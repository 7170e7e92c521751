/*
 * Renders the more screen as a navigation destination by calling MoreScreen between optional trace
 * markers and handing it a cached callback that opens another destination by id. The callback is
 * kept in the composer's remembered slot and rebuilt only when the navigation controller instance
 * changes, so MoreScreen gets the same function across recompositions.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessRepository
import tech.brarerix.merchant.core.access.AccessSnapshot

internal class MoreNavHostDestination1(
    private val snapshot: AccessSnapshot,
    private val repository: AccessRepository,
    private val onLogout: () -> Unit,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                389403587, changed, -1,
                "tech.brarerix.merchant.feature.more.MoreNavHost.<anonymous>.<anonymous>.<anonymous> (MoreScreen.kt:170)"
            )
        }
        composer.startReplaceGroup(-1104134039)
        val navChanged = composer.changedInstance(nav)
        val controller = nav
        var remembered = composer.rememberedValue()
        // The callback is built on the first composition, while the slot still holds
        // Composer.Empty, or when a different controller instance arrives; otherwise the stored
        // lambda is reused.
        if (navChanged || remembered === Composer.Empty) {
            // Only ids listed as openable lead to a destination.
            val openAction: (String) -> Unit = { id ->
                if (openableIds.contains(id)) {
                    controller.navigate(id)
                }
            }
            remembered = openAction
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onOpen = remembered as (String) -> Unit
        composer.endReplaceGroup()
        // The snapshot, repository and logout handler pass straight through from the constructor.
        MoreScreen(snapshot, repository, onLogout, onOpen, composer, 0, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

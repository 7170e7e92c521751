/*
 * Shows the walk-in destination. It reads resourceId and filter from the back stack entry and
 * turns 0 and all into null. It gives WalkInScreen a back callback and a dining callback, both
 * remembered against the nav controller. Choosing a dining from the screen navigates to that
 * dining's route with anchor 0, the same value DashboardRouteContent sends when no anchor is
 * given.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.walkin.WalkInScreen

/**
 * 現場入座（walk-in）route：只取 API + nav，resourceId 與 filter 取自 back stack arguments。
 */
internal class WalkInRouteContent(
        private val api: MerchantConsoleApi,
        private val nav: NavHostController,
) : kotlin.jvm.functions.Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
            scope: AnimatedContentScope,
            entry: NavBackStackEntry,
            composer: Composer,
            changed: Int
    ) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                    -47445993,
                    changed,
                    -1,
                    "tech.brarerix.merchant.feature.dashboard.DashboardNavHost.<anonymous>.<anonymous>.<anonymous> (DashboardScreen.kt:177)",
            )
        }
        // resourceId is read with getInt, so the route must declare it as an integer argument.
        // Bundle.getInt returns 0 for a missing key, and takeIf turns that, like any negative
        // value, into null. For example, walk_in/0/all gives null and walk_in/5/all gives 5.
        val resourceId =
                entry.arguments?.getInt("resourceId")?.takeIf({
                            it > 0
                        })
        // Only the exact string all maps to null. Any other text, including differently cased ALL,
        // is passed through as the filter.
        val filter =
                entry.arguments?.getString("filter")?.takeIf({
                            it != "all"
                        })
        val routeApi = api
        composer.startReplaceGroup(-632316926)
        val backChanged = composer.changedInstance(nav)
        val backNav = nav
        var rememberedBack = composer.rememberedValue()
        // The back and dining lambdas sit in separate replace groups. Each is rebuilt only on
        // first composition or when changedInstance sees a new controller, so WalkInScreen gets
        // stable instances across recompositions.
        if (backChanged || rememberedBack == androidx.compose.runtime.Composer.Companion.Empty) {
            // The trailing Unit discards popBackStack's Boolean result so the lambda fits the ()
            // -> Unit cast below.
            rememberedBack = {
                backNav.popBackStack()
                Unit
            }
            composer.updateRememberedValue(rememberedBack)
        }
        val onBack = rememberedBack as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-632315140)
        val diningChanged = composer.changedInstance(nav)
        val diningNav = nav
        var rememberedDining = composer.rememberedValue()
        if (diningChanged || rememberedDining == androidx.compose.runtime.Composer.Companion.Empty) {
            // For example, dining 9 navigates to dining/9/0. The anchor segment is always 0 from
            // this screen.
            rememberedDining = { dining: Int -> diningNav.navigate("dining/$dining/0") }
            composer.updateRememberedValue(rememberedDining)
        }
        val onOpenDining = rememberedDining as (Int) -> Unit
        composer.endReplaceGroup()
        // Both resourceId and filter may be null here after the mapping above.
        WalkInScreen(
                routeApi,
                onBack,
                onOpenDining,
                resourceId,
                filter,
                false,
                composer,
                0,
                0x20,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}

/*
 * Shows the store QR destination. It reads the intent and couponId arguments of the back stack
 * entry and builds a remembered back callback that pops the controller's stack. It then passes
 * these, with the API, to StoreQrScreen. The arguments arrive in the form that
 * DashboardRouteContent writes into the store_qr route.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.store.StoreQrScreen

/** 店家 QR Route：intent 與 couponId 取自 back stack arguments（"_" 與 ≤ 0 視為未指定）。 */
internal class StoreQrRouteContent(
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
                    55031000,
                    changed,
                    -1,
                    "tech.brarerix.merchant.feature.dashboard.DashboardNavHost.<anonymous>.<anonymous>.<anonymous> (DashboardScreen.kt:194)",
            )
        }
        val intent = entry.arguments?.getString("intent")
        // couponId is read as a string and parsed. A missing, non-numeric or out-of-range value
        // yields null instead of throwing, so parsing never crashes the route.
        val couponId =
                entry.arguments?.getString("couponId")?.toIntOrNull()
        val routeApi = api
        composer.startReplaceGroup(-632293982)
        val backChanged = composer.changedInstance(nav)
        val backNav = nav
        var rememberedBack = composer.rememberedValue()
        // The back lambda is cached in its own replace group and rebuilt only when changedInstance
        // sees a new controller.
        if (backChanged || rememberedBack == androidx.compose.runtime.Composer.Companion.Empty) {
            // popBackStack returns a Boolean. The trailing Unit makes the lambda match the () ->
            // Unit type assumed by the cast below.
            rememberedBack = {
                backNav.popBackStack()
                Unit
            }
            composer.updateRememberedValue(rememberedBack)
        }
        val onBack = rememberedBack as () -> Unit
        composer.endReplaceGroup()
        StoreQrScreen(
                routeApi,
                onBack,
                intent?.takeIf({
                            // For example, store_qr/_/0 yields intent null and couponId null,
                            // while store_qr/refund/5 yields "refund" and 5.
                            it != "_"
                        }),
                couponId?.takeIf({
                            it > 0
                        }),
                composer,
                0,
                0,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}

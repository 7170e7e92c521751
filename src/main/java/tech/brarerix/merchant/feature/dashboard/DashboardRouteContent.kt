/*
 * Renders the dashboard destination of a navigation host. On each invoke it builds five navigation
 * callbacks, each remembered in the composition, and hands them to DashboardScreen together with
 * the captured API, access snapshot, live stream and forwarded callbacks. Each callback formats
 * its arguments into a route string and calls navigate on the NavHostController. These formats
 * must therefore match the registered routes and the argument names read back by
 * WalkInRouteContent and StoreQrRouteContent. A lambda is rebuilt only when the controller
 * instance changes, so its identity stays stable across recompositions.
 */
package tech.brarerix.merchant.feature.dashboard

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter

internal class DashboardRouteContent(
        private val api: MerchantConsoleApi,
        private val access: AccessSnapshot,
        private val liveStream: OrderLiveStream,
        private val nav: NavHostController,
        private val onOpenOrdersSearch: (String) -> Unit,
        private val onOpenOrdersFilter:
                (
                        OrdersFilter,
                        OrdersDisplayMode) -> Unit,
        private val onOpenFrontdesk: () -> Unit,
        private val onOpenWaitlist: () -> Unit,
        private val onOpenFinance: () -> Unit,
        private val onOpenReports: () -> Unit,
        private val onOpenLoyaltyCustomer: (Int) -> Unit,
        private val onAcceptInvite: (String) -> Unit,
        private val pendingInboxKind: DashboardInboxKind,
        private val pendingInboxOrderId: Int?,
        private val onInboxConsumed: () -> Unit,
) : kotlin.jvm.functions.Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
            scope: AnimatedContentScope,
            entry: NavBackStackEntry,
            composer: Composer,
            changed: Int
    ) {
        // The start and end of the trace section are guarded by the same isTraceInProgress check,
        // which keeps them paired. An early return placed between them would leave a started trace
        // event unclosed.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                    -2097122531,
                    changed,
                    -1,
                    "tech.brarerix.merchant.feature.dashboard.DashboardNavHost.<anonymous>.<anonymous>.<anonymous> (DashboardScreen.kt:99)",
            )
        }
        val routeApi = api
        val routeAccess = access
        val routeStream = liveStream
        // Each remembered callback gets its own replace group with a distinct key. Every
        // startReplaceGroup is closed by endReplaceGroup before the next one opens, so the slot
        // read by rememberedValue holds this callback and not a neighbour's.
        composer.startReplaceGroup(-632427440)
        val detailChanged = composer.changedInstance(nav)
        val detailNav = nav
        var rememberedDetail = composer.rememberedValue()
        // A new lambda is created on first composition, when the slot returns Composer.Empty, and
        // again only when changedInstance reports a different nav controller. Otherwise the stored
        // lambda is reused.
        if (detailChanged || rememberedDetail == androidx.compose.runtime.Composer.Companion.Empty) {
            // For example, id 42 navigates to detail/42.
            rememberedDetail = { id: Int ->
                detailNav.navigate("detail/$id")
            }
            composer.updateRememberedValue(rememberedDetail)
        }
        // rememberedValue returns Any?, so this cast is unchecked. It holds only because this
        // group stores nothing but the (Int) -> Unit built above.
        val onOpenDetail = rememberedDetail as (Int) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-632425133)
        val diningChanged = composer.changedInstance(nav)
        val diningNav = nav
        var rememberedDining = composer.rememberedValue()
        if (diningChanged || rememberedDining == androidx.compose.runtime.Composer.Companion.Empty) {
            // A null anchorId is sent as 0, so the route always has both segments. For example,
            // (7, null) becomes dining/7/0 and (7, 3) becomes dining/7/3. WalkInRouteContent also
            // sends 0 when it opens a dining route.
            rememberedDining = { id: Int, anchorId: Int? ->
                diningNav.navigate(
                        "dining/$id/${anchorId ?: 0}",
                )
            }
            composer.updateRememberedValue(rememberedDining)
        }
        val onOpenDining = rememberedDining as (Int, Int?) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-632419635)
        val notificationsChanged = composer.changedInstance(nav)
        val notificationsNav = nav
        var rememberedNotifications = composer.rememberedValue()
        if (notificationsChanged || rememberedNotifications == androidx.compose.runtime.Composer.Companion.Empty) {
            rememberedNotifications = { notificationsNav.navigate("notifications") }
            composer.updateRememberedValue(rememberedNotifications)
        }
        val onOpenNotifications = rememberedNotifications as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-632417345)
        val walkInChanged = composer.changedInstance(nav)
        val walkInNav = nav
        var rememberedWalkIn = composer.rememberedValue()
        if (walkInChanged || rememberedWalkIn == androidx.compose.runtime.Composer.Companion.Empty) {
            // A null prefillId becomes 0, and a null or blank filter becomes all, so the walk_in
            // route always has both segments. For example, (null, " ") gives walk_in/0/all and (5,
            // "bar") gives walk_in/5/bar. WalkInRouteContent turns 0 and all back into null.
            rememberedWalkIn = { prefillId: Int?, filter: String? ->
                val id = prefillId ?: 0
                val filterArg = filter?.ifBlank { null } ?: "all"
                walkInNav.navigate("walk_in/$id/$filterArg")
            }
            composer.updateRememberedValue(rememberedWalkIn)
        }
        val onOpenWalkIn = rememberedWalkIn as (Int?, String?) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-632409452)
        val storeQrChanged = composer.changedInstance(nav)
        val storeQrNav = nav
        var rememberedStoreQr = composer.rememberedValue()
        if (storeQrChanged || rememberedStoreQr == androidx.compose.runtime.Composer.Companion.Empty) {
            // A null or blank intent becomes _ and a null couponId becomes 0. The intent goes
            // through Uri.encode, so characters such as / cannot add path segments. For example,
            // (null, null) gives store_qr/_/0 and ("pay now", 12) gives store_qr/pay%20now/12.
            rememberedStoreQr = { intent: String?, couponId: Int? ->
                val intentArg = intent?.ifBlank { null } ?: "_"
                val couponArg = couponId?.toString() ?: "0"
                storeQrNav.navigate(
                        "store_qr/${
                    Uri.encode(intentArg)}/$couponArg",
                )
            }
            composer.updateRememberedValue(rememberedStoreQr)
        }
        val onOpenStoreQr = rememberedStoreQr as (String?, Int?) -> Unit
        composer.endReplaceGroup()
        // The forwarded callbacks and pending inbox values come straight from the constructor. The
        // five navigation callbacks are the remembered instances built above.
        DashboardScreen(
                routeApi,
                routeAccess,
                routeStream,
                onOpenDetail,
                onOpenDining,
                onOpenNotifications,
                onOpenWalkIn,
                onOpenStoreQr,
                onOpenOrdersSearch,
                onOpenOrdersFilter,
                onOpenFrontdesk,
                onOpenWaitlist,
                onOpenFinance,
                onOpenReports,
                onOpenLoyaltyCustomer,
                onAcceptInvite,
                pendingInboxKind,
                pendingInboxOrderId,
                onInboxConsumed,
                composer,
                0,
                0,
                0,
        )
        // This closes the trace event opened at the top, under the same condition.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}

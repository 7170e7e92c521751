/*
 * Builds the front-desk dashboard destination, wiring navigation callbacks for the waitlist,
 * resources and order-detail routes and passing them, with the API, access snapshot and live order
 * stream, to FrontdeskScreen. It shares two state holders with its creator: a reload counter read
 * on each composition and an inbox-kind holder the screen writes into.
 */
package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream

internal class FrontdeskDashboardEntry(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val stream: OrderLiveStream,
    private val nav: NavHostController,
    private val reloadTokenState: MutableState<Int>,
    private val inboxKindState: MutableState<DashboardInboxKind>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * Reading reloadTokenState.value during composition subscribes invoke to it, so bumping the
     * counter recomposes this entry and hands FrontdeskScreen the new token.
     */
    @Composable
    override operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reload token.
        val reloadToken: Int = reloadTokenState.value
        // Open order detail.
        val onOpenDetail = remember(nav) { OnOpenDetailLambda(nav) }
        // Open waitlist.
        val onWaitlist: () -> Unit = remember(nav) { { nav.navigate("waitlist") } }
        // Open booking resources setup.
        val onResources: () -> Unit = remember(nav) { { nav.navigate("resources") } }
        // Update inbox-kind mirror state.
        val onInboxKind: (DashboardInboxKind) -> Unit = remember { { kind -> inboxKindState.value = kind } }
        FrontdeskScreen(api, snapshot, stream, reloadToken, onOpenDetail, onWaitlist, onResources, onInboxKind)
    }

    /**
     * Callback for the detail route: invoke(42) navigates to "detail/42", the same route
     * WaitlistEntry builds.
     */
    private class OnOpenDetailLambda(
        private val nav: NavHostController,
    ) : Function1<Int, Unit> {
        override fun invoke(orderId: Int) {
            nav.navigate("detail/$orderId")
        }
    }
}

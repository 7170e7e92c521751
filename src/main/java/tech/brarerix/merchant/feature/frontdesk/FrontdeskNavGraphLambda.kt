/*
 * Bundles the front-desk dependencies and shared state into one graph-building function object.
 */
package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream

internal class FrontdeskNavGraphLambda(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val stream: OrderLiveStream,
    private val controller: NavHostController,
    private val reloadTokenState: MutableState<Int>,
    private val inboxKindState: MutableState<DashboardInboxKind>,
) : Function1<NavGraphBuilder, Unit> {
    /**
     * Forwards the captured values and the given builder, last, to frontdeskNavGraph. A Function1
     * over NavGraphBuilder has the same type as a NavGraphBuilder receiver lambda, so an instance
     * fits wherever one is expected.
     */
    override fun invoke(builder: NavGraphBuilder) = frontdeskNavGraph(api, snapshot, stream, controller, reloadTokenState, inboxKindState, builder)
}

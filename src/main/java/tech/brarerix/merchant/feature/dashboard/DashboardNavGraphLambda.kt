/*
 * Wraps the dashboard's API, access snapshot, live order stream, nav controller, navigation
 * callbacks and pending inbox target in an object that can be used wherever a function from
 * NavGraphBuilder to Unit is expected. When it is invoked with a builder, it passes every captured
 * value to dashboardNavGraph in constructor order, with the builder last. It keeps no state beyond
 * these immutable fields.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter

/**
 * Because it implements Function1 directly, an instance can stand in for a lambda on
 * NavGraphBuilder. pendingInboxKind and pendingInboxOrderId are fixed at construction, so passing
 * a different pending inbox target needs a new instance.
 */
internal class DashboardNavGraphLambda(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val stream: OrderLiveStream,
    private val controller: NavHostController,
    private val onOpenOrdersSearch: (String) -> Unit,
    private val onOpenOrdersFilter: (
        OrdersFilter,
        OrdersDisplayMode,
    ) -> Unit,
    private val onOpenFrontdesk: () -> Unit,
    private val onOpenWaitlist: () -> Unit,
    private val onOpenFinance: () -> Unit,
    private val onOpenReports: () -> Unit,
    private val onOpenLoyaltyCustomer: (Int) -> Unit,
    private val onAcceptInvite: (String) -> Unit,
    private val pendingInboxKind: DashboardInboxKind,
    private val pendingInboxOrderId: Int?,
    private val onInboxConsumed: () -> Unit
) : kotlin.jvm.functions.Function1<NavGraphBuilder, Unit> {
    override fun invoke(builder: NavGraphBuilder) {
        // The arguments are matched by position. The four () -> Unit callbacks share one type, so
        // the compiler would not flag them if they were swapped here. Keep this order in step with
        // dashboardNavGraph's parameters.
        dashboardNavGraph(
            api,
            snapshot,
            stream,
            controller,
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
            builder
        )
    }
}

/*
 * Captures the dashboard's dependencies, callbacks, pending inbox target and three changed values,
 * so that dashboardScreenContent can be called later as a Function2 of Composer and Int. Invoking
 * it forwards every captured value in constructor order, followed by the composer and the flags
 * passed to that call.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.runtime.Composer
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter

/**
 * Unlike DashboardScreenFullContentLambda, it carries no nav controller and no detail, dining,
 * notifications, walk-in or store QR callbacks. changed, changed1 and changed2 are set once at
 * construction and reused on every invoke, while flags is supplied fresh per call.
 */
internal class DashboardScreenContentLambda(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val stream: OrderLiveStream,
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
    private val onInboxConsumed: () -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int
) : kotlin.jvm.functions.Function2<Composer, Int, Unit> {
    /**
     * The arguments are forwarded by position. The compiler cannot tell the () -> Unit fields
     * apart, so their order must follow dashboardScreenContent's parameters.
     */
    override fun invoke(composer: Composer, flags: Int) {
        dashboardScreenContent(
            api,
            snapshot,
            stream,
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
            changed,
            changed1,
            changed2,
            composer,
            flags
        )
    }
}

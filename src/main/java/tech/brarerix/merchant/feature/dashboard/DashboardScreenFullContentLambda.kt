/*
 * Holds the complete set of dashboard inputs, including the five navigation callbacks that
 * DashboardRouteContent builds. It replays them into dashboardScreenFullContent when invoked with
 * a composer and flags. No logic runs here. The object only fixes the argument values, including
 * the three changed values, at construction time, so the call can be repeated later with the same
 * inputs.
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
 * The field order from api through onInboxConsumed mirrors the argument order of the
 * DashboardScreen call in DashboardRouteContent, and the three changed Ints follow. Callbacks of
 * identical function type, such as the four () -> Unit fields, are told apart only by position.
 */
internal class DashboardScreenFullContentLambda(
    private val api: MerchantConsoleApi,
    private val snapshot: AccessSnapshot,
    private val stream: OrderLiveStream,
    private val onOpenDetail: (Int) -> Unit,
    private val onOpenDining: (Int, Int?) -> Unit,
    private val onOpenNotifications: () -> Unit,
    private val onOpenWalkIn: (Int?, String?) -> Unit,
    private val onOpenStoreQr: (String?, Int?) -> Unit,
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
     * Each invoke passes the stored changed values rather than values recomputed for the new call.
     * Only composer and flags differ between invocations.
     */
    override fun invoke(composer: Composer, flags: Int) {
        dashboardScreenFullContent(
            api,
            snapshot,
            stream,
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
            changed,
            changed1,
            changed2,
            composer,
            flags
        )
    }
}

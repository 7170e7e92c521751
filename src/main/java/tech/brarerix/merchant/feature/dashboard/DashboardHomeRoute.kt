package tech.brarerix.merchant.feature.dashboard

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter

/**
 * The dashboard's "home" destination: DashboardScreen with its navigation callbacks built from
 * nav. Order detail, dining, notifications, walk-in and store QR open inside the dashboard graph;
 * the rest is handed to the shell.
 */
@Composable
internal fun DashboardHomeRoute(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    stream: OrderLiveStream?,
    navController: NavHostController,
    onOpenOrdersSearch: (String) -> Unit,
    onOpenOrdersFilter: (OrdersFilter, OrdersDisplayMode) -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenReports: () -> Unit,
    onOpenFinance: () -> Unit,
    onOpenFrontdesk: () -> Unit,
    onOpenWaitlist: () -> Unit,
    onOpenOrder: (Int) -> Unit,
    onAcceptInvite: (String) -> Unit,
    pendingInboxKind: DashboardInboxKind?,
    pendingInboxOrderId: Int?,
    onInboxConsumed: () -> Unit,
    onOpenLoyaltyCustomer: (Int) -> Unit,
) {
    val nav = navController
    val onOpenDetail: (Int) -> Unit = remember(nav) { { id -> nav.navigate("detail/$id") } }
    // A null guest id is sent as 0, so (12, null) navigates to "dining/12/0".
    val onOpenDining: (Int, Int?) -> Unit = remember(nav) {
        { id, guestId -> nav.navigate("dining/$id/${guestId ?: 0}") }
    }
    val onOpenNotificationsRoute: () -> Unit = remember(nav) { { nav.navigate("notifications") } }
    // A null resource id becomes 0 and a null or blank filter becomes "all"; the walk-in route
    // maps both placeholders back to null.
    val onOpenWalkIn: (Int?, String?) -> Unit = remember(nav) {
        { resourceId, filter -> nav.navigate("walk_in/${resourceId ?: 0}/${filter?.ifBlank { null } ?: "all"}") }
    }
    // A null or blank intent is sent as "_" and a null coupon id as "0". The intent is URI-encoded
    // so a slash or space cannot split the route.
    val onOpenStoreQr: (String?, Int?) -> Unit = remember(nav) {
        { intent, couponId -> nav.navigate("store_qr/${Uri.encode(intent?.ifBlank { null } ?: "_")}/${couponId ?: 0}") }
    }
    DashboardScreen(
        api = api,
        access = access,
        stream = stream,
        onOpenOrder = onOpenDetail,
        onOpenDining = onOpenDining,
        onOpenNotifications = onOpenNotificationsRoute,
        onOpenWalkIn = onOpenWalkIn,
        onOpenStoreQr = onOpenStoreQr,
        onOpenOrdersSearch = onOpenOrdersSearch,
        onOpenOrdersFilter = onOpenOrdersFilter,
        onOpenReports = onOpenReports,
        onOpenFinance = onOpenFinance,
        onOpenFrontdesk = onOpenFrontdesk,
        onOpenWaitlist = onOpenWaitlist,
        onOpenLoyaltyCustomer = onOpenLoyaltyCustomer,
        onAcceptInvite = onAcceptInvite,
        pendingInboxKind = pendingInboxKind,
        pendingInboxOrderId = pendingInboxOrderId,
        onInboxConsumed = onInboxConsumed,
    )
}

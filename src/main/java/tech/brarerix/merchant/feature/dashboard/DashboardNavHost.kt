package tech.brarerix.merchant.feature.dashboard

import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter

@Composable
fun DashboardNavHost(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    stream: OrderLiveStream? = null,
    onOpenOrdersSearch: (String) -> Unit = {},
    onOpenOrdersFilter: (OrdersFilter, OrdersDisplayMode) -> Unit = { _, _ -> },
    onOpenNotifications: () -> Unit = {},
    onOpenReports: () -> Unit = {},
    onOpenFinance: () -> Unit = {},
    onOpenFrontdesk: () -> Unit = {},
    onOpenWaitlist: () -> Unit = {},
    onOpenOrder: (Int) -> Unit = {},
    onAcceptInvite: (String) -> Unit = {},
    pendingInboxKind: DashboardInboxKind? = null,
    pendingInboxOrderId: Int? = null,
    onInboxConsumed: () -> Unit = {},
    onOpenLoyaltyCustomer: (Int) -> Unit = {},
) {
    val navController = rememberNavController()
    // Only the home route receives the pending inbox request and the outer callbacks. The other
    // destinations read their own arguments from the back stack entry.
    NavHost(navController = navController, startDestination = "home") {
        dashboardNavGraph(
            api, access, stream, navController, onOpenOrdersSearch, onOpenOrdersFilter, onOpenFrontdesk, onOpenWaitlist,
            onOpenFinance, onOpenReports, onOpenLoyaltyCustomer, onAcceptInvite, pendingInboxKind,
            pendingInboxOrderId, onInboxConsumed, this,
        )
    }
}

/** The dashboard's destinations. */
internal fun dashboardNavGraph(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    stream: OrderLiveStream?,
    navController: NavHostController,
    onOpenOrdersSearch: (String) -> Unit,
    onOpenOrdersFilter: (OrdersFilter, OrdersDisplayMode) -> Unit,
    onOpenFrontdesk: () -> Unit,
    onOpenWaitlist: () -> Unit,
    onOpenFinance: () -> Unit,
    onOpenReports: () -> Unit,
    onOpenLoyaltyCustomer: (Int) -> Unit,
    onAcceptInvite: (String) -> Unit,
    pendingInboxKind: DashboardInboxKind?,
    pendingInboxOrderId: Int?,
    onInboxConsumed: () -> Unit,
    builder: NavGraphBuilder,
) = with(builder) {
    composable("home") {
        // DashboardHomeRoute builds its own notifications and order callbacks from navController,
        // so the empty ones passed here are never read.
        DashboardHomeRoute(
            api = api,
            access = access,
            stream = stream,
            navController = navController,
            onOpenOrdersSearch = onOpenOrdersSearch,
            onOpenOrdersFilter = onOpenOrdersFilter,
            onOpenNotifications = {},
            onOpenReports = onOpenReports,
            onOpenFinance = onOpenFinance,
            onOpenFrontdesk = onOpenFrontdesk,
            onOpenWaitlist = onOpenWaitlist,
            onOpenOrder = {},
            onAcceptInvite = onAcceptInvite,
            pendingInboxKind = pendingInboxKind,
            pendingInboxOrderId = pendingInboxOrderId,
            onInboxConsumed = onInboxConsumed,
            onOpenLoyaltyCustomer = onOpenLoyaltyCustomer,
        )
    }
    // orderId is declared IntType, so a path segment that is not an integer does not match
    // this route.
    composable(
        route = "detail/{orderId}",
        arguments = listOf(navArgument("orderId") { type = NavType.IntType }),
    ) {
        DashboardOrderDetailDestination(api = api, snapshot = access, nav = navController)(this, it)
    }
    // Both ids are required path segments, so navigating here needs a concrete guestId, not
    // null.
    composable(
        route = "dining/{orderId}/{guestId}",
        arguments = listOf(
            navArgument("orderId") { type = NavType.IntType },
            navArgument("guestId") { type = NavType.IntType },
        ),
    ) {
        DashboardOrderDiningDestination(api = api, snapshot = access, nav = navController)(this, it)
    }
    composable("notifications") { DashboardNotificationsDestination(api = api, nav = navController)(this, it) }
    // filter is a required path segment typed as a string.
    composable(
        route = "walk_in/{resourceId}/{filter}",
        arguments = listOf(
            navArgument("resourceId") { type = NavType.IntType },
            navArgument("filter") { type = NavType.StringType },
        ),
    ) {
        DashboardWalkInRoute(api = api, nav = navController, entry = it)
    }
    // intent and couponId are both taken as strings.
    composable(
        route = "store_qr/{intent}/{couponId}",
        arguments = listOf(
            navArgument("intent") { type = NavType.StringType },
            navArgument("couponId") { type = NavType.StringType },
        ),
    ) {
        DashboardStoreQrRoute(api = api, nav = navController, entry = it)
    }
}

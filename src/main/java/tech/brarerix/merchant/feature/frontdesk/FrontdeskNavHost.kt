package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

/**
 * The Frontdesk tab. It opens on today's board, or on the table board for a dine-in shop; a
 * waitlist deep link ([openWaitlist]) pushes the waitlist once.
 */
@Composable
fun FrontdeskNavHost(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    stream: OrderLiveStream,
    openWaitlist: Boolean = false,
    onWaitlistConsumed: () -> Unit = {},
) {
    val nav = rememberNavController()
    val reloadToken = remember { mutableIntStateOf(0) }
    val inboxKind = remember { mutableStateOf(DashboardInboxKind.Confirm) }
    val start = if (access.isDineInPrimary && access.showWalkIn) "walk_in" else "dashboard"
    NavHost(
        navController = nav,
        startDestination = start,
        builder = FrontdeskNavGraphLambda(api, access, stream, nav, reloadToken, inboxKind),
    )
    LaunchedEffect(openWaitlist) {
        if (openWaitlist) {
            nav.navigate("waitlist")
            onWaitlistConsumed()
        }
    }
}

internal fun frontdeskNavGraph(
    api: MerchantConsoleApi,
    snapshot: AccessSnapshot,
    stream: OrderLiveStream,
    nav: NavHostController,
    reloadTokenState: MutableState<Int>,
    inboxKindState: MutableState<DashboardInboxKind>,
    builder: NavGraphBuilder,
) {
    val orderArgs = listOf(navArgument("orderId") { type = NavType.IntType })
    // The entries are called as composables: passed as the content itself, they lack the composer
    // arguments that a composable lambda takes.
    builder.composable("dashboard") { FrontdeskDashboardEntry(api, snapshot, stream, nav, reloadTokenState, inboxKindState)(this, it) }
    builder.composable("waitlist") { WaitlistEntry(api, snapshot, nav)(this, it) }
    builder.composable("resources") { BookingResourcesEntry(api, snapshot, nav)(this, it) }
    builder.composable("walk_in") { WalkInEntry(api, nav)(this, it) }
    builder.composable("detail/{orderId}", arguments = orderArgs) { OrderDetailEntry(api, snapshot, nav)(this, it) }
    builder.composable("dining/{orderId}", arguments = orderArgs) { OrderDiningEntry(api, snapshot, nav)(this, it) }
}

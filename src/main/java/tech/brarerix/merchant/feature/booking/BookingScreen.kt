/*
 * Shows the booking module: a nav host that maps route strings to sub-pages, and a calendar list
 * screen for the current month. BookingScreen holds the loaded days, an error message, a loading
 * flag and the create-dialog flag in remembered state. Every refresh path goes through reload:
 * first entry, live push, the refresh button, error retry and a new booking. reload launches in
 * the screen's coroutine scope, so its work stops when the screen leaves composition. After the
 * create dialog reports a new order id, the screen reloads and then hands the id to onOpenOrder
 * through an effect.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.CalendarDay
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane
import tech.brarerix.merchant.ui.MerchantLiveRefresh

/**
 * 预约模块的子页导航，起始页为日历。
 */
@Composable
fun BookingNavHost(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    stream: OrderLiveStream? = null,
) {
    val nav = rememberNavController()
    // Each route builds its route object from the shared api, access and controller, then invokes
    // it with the destination scope and back stack entry. Only calendar receives the live stream,
    // and generate_slots gets no access snapshot.
    NavHost(navController = nav, startDestination = "calendar") {
        composable("calendar") { BookingScreenRoute(api, access, stream, nav)(this, it) }
        composable("waitlist") { WaitlistRoute(api, access, nav)(this, it) }
        composable("resources") { ResourcesRoute(api, access, nav)(this, it) }
        composable("categories") { ResourceCategoriesRoute(api, access, nav)(this, it) }
        composable("rules") { BookingRulesRoute(api, access, nav)(this, it) }
        composable("generate_slots") { SlotsGenerateRoute(api, nav)(this, it) }
        // Both order routes declare orderId as an Int argument, so a path such as detail/42
        // carries the value 42 to its route.
        composable(
            "detail/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.IntType }),
        ) { bookingNavHostOrderDetailLambda(api, access, nav)(this, it) }
        composable(
            "dining/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.IntType }),
        ) { OrderDetailRoute(api, access, nav)(this, it) }
    }
}

/** 预约日历列表。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookingScreen(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    stream: OrderLiveStream? = null,
    onOpenOrder: (Int) -> Unit = {},
    onOpenWaitlist: () -> Unit = {},
    onOpenResources: () -> Unit = {},
    onOpenRules: () -> Unit = {},
    onOpenGenerateSlots: () -> Unit = {},
) {
    val days = remember { mutableStateOf<List<CalendarDay>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val showCreate = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // A new booking's order opens from the composition, on the main thread.
    val createdOrder = remember { mutableStateOf<Int?>(null) }
    // The id is cleared before onOpenOrder runs. The effect then restarts on the null key and does
    // nothing, so the same order is not opened twice.
    LaunchedEffect(createdOrder.value) { createdOrder.value?.let { createdOrder.value = null; onOpenOrder(it) } }

    // 首次进入时加载日历。
    LaunchedEffect(Unit) { reload(scope, loading, error, api, days) }
    // 实时推送到达时自动刷新。
    stream?.let { MerchantLiveRefresh(it, "booking") { reload(scope, loading, error, api, days) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("预约") },
                actions = {
                    TextButton(onClick = onOpenWaitlist) { Text("候补") }
                    TextButton(onClick = onOpenResources) { Text("资源") }
                    if (access.canWriteBooking) {
                        // Rule settings and slot generation appear only when
                        // `access.canWriteBooking` is true.
                        TextButton(onClick = onOpenRules) { Text("设置") }
                        TextButton(onClick = onOpenGenerateSlots) { Text("排位") }
                    }
                    TextButton(onClick = { reload(scope, loading, error, api, days) }, enabled = !loading.value) {
                        Text("刷新")
                    }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { showCreate.value = true }) { Text("+ 接待") }
        },
    ) { pad ->
        when {
            // The loading and error panes replace the list only while no days are held. For
            // example, with 5 days shown, a failed reload sets error, but the 5 days stay on
            // screen and the message is not displayed.
            loading.value && days.value.isEmpty() ->
                BoxLoading(Modifier.padding(pad))
            error.value != null && days.value.isEmpty() ->
                ErrorPane(error.value!!, Modifier.padding(pad)) { reload(scope, loading, error, api, days) }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(pad),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    val list = days.value
                    // Keys are the day dates, so each date must appear at most once. list is read
                    // once, so keys and rows index the same snapshot.
                    items(list.size, key = { i -> list[i].date }) { i ->
                        bookingItemContent(list) { onOpenOrder(it) }(this, i)
                    }
                }
            }
        }
    }

    // onCreated closes the dialog, starts a reload, then sets createdOrder. The effect above opens
    // the new order while that reload is still running.
    if (showCreate.value) {
        BookingCreateDialog(
            api = api,
            resourceLabel = access.resourcePluralLabel(),
            onDismiss = { showCreate.value = false },
            onCreated = { id ->
                showCreate.value = false
                reload(scope, loading, error, api, days)
                createdOrder.value = id
            },
        )
    }
}

/**
 * Returns at once; the request runs in scope. It asks api.calendar for the current month as the
 * year-month string from YearMonth.toString. On success days is replaced with the response's days.
 * On failure the old days remain and error gets the exception message, or 加载失败 when the message is
 * null.
 */
internal fun reload(
    scope: kotlinx.coroutines.CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    days: MutableState<List<CalendarDay>>,
) {
    scope.launch {
        // Clearing error first keeps an old message from showing beside a fresh load.
        loading.value = true; error.value = null
        runCatching { api.calendar(YearMonth.now().toString()) }
            .onSuccess { days.value = it.days }
            .onFailure { error.value = it.message ?: "加载失败" }
        // Runs after either branch, so the loading pane and the disabled refresh button end
        // whatever the outcome.
        loading.value = false
    }
}

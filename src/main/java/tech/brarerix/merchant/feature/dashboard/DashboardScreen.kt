/*
 * Builds the merchant dashboard screen and the helpers it uses for reloading data, opening the
 * inbox approval sheet and acting on scanned codes. DashboardScreen holds every piece of screen
 * state as remembered Compose state and passes the holders themselves to dashboardReload and the
 * child composables, which write into them. A reload runs once on entry and again on each
 * live-stream refresh, and when the approval sheet makes a change. A scan goes first through the
 * local MerchantQRScanRouter. Routes it does not handle directly are resolved by the server, and
 * applyResolved turns that answer into a navigation callback, a device-pair dialog or a Toast.
 */
package tech.brarerix.merchant.feature.dashboard

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.models.DeviceClaimPreview
import tech.brarerix.merchant.core.models.MerchantScanResolveData
import tech.brarerix.merchant.core.network.OrderLiveStream
import tech.brarerix.merchant.core.scan.MerchantQRScanRouter
import tech.brarerix.merchant.core.scan.MerchantScanRoute
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter
import tech.brarerix.merchant.ui.MerchantLiveRefresh

/**
 * Every callback defaults to a no-op, so it can be hosted with only api and access.
 * pendingInboxKind and pendingInboxOrderId are a one-shot request: the screen opens the sheet for
 * them and then calls onInboxConsumed so the host can clear them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    api: tech.brarerix.merchant.core.network.MerchantConsoleApi,
    access: AccessSnapshot,
    stream: OrderLiveStream? = null,
    onOpenOrder: (Int) -> Unit = {},
    onOpenDining: (orderId: Int, guestId: Int?) -> Unit = { _, _ -> },
    onOpenNotifications: () -> Unit = {},
    onOpenWalkIn: (resourceId: Int?, filter: String?) -> Unit = { _, _ -> },
    onOpenStoreQr: (intent: String?, couponId: Int?) -> Unit = { _, _ -> },
    onOpenOrdersSearch: (String) -> Unit = {},
    onOpenOrdersFilter: (OrdersFilter, OrdersDisplayMode) -> Unit = { _, _ -> },
    onOpenReports: () -> Unit = {},
    onOpenFinance: () -> Unit = {},
    onOpenFrontdesk: () -> Unit = {},
    onOpenWaitlist: () -> Unit = {},
    onOpenLoyaltyCustomer: (customerId: Int) -> Unit = {},
    onAcceptInvite: (String) -> Unit = {},
    pendingInboxKind: DashboardInboxKind? = null,
    pendingInboxOrderId: Int? = null,
    onInboxConsumed: () -> Unit = {},
) {
    // Tied to this composition, so reload and scan coroutines launched on it are cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Stays null until the first successful dashboard call, and a later failure keeps the last
    // good value.
    val payload = remember { mutableStateOf<tech.brarerix.merchant.core.models.DashboardPayload?>(null) }
    val frontdesk = remember { mutableStateOf<tech.brarerix.merchant.core.models.FrontdeskTodayPayload?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Starts true so the first frame shows the loading state before the initial reload has had a
    // chance to run.
    val loading = remember { mutableStateOf(true) }
    val unread = remember { mutableIntStateOf(0) }
    val pendingReleaseCount = remember { mutableIntStateOf(0) }
    val walkInOverstayCount = remember { mutableIntStateOf(0) }
    val devicePairPreview = remember { mutableStateOf<DeviceClaimPreview?>(null) }
    // A non-null kind is what shows the approval sheet; approvalSheetOrderId below is the optional
    // order to focus in it.
    val approvalSheetKind = remember { mutableStateOf<DashboardInboxKind?>(null) }
    val approvalSheetOrderId = remember { mutableStateOf<Int?>(null) }
    val context = LocalContext.current

    // Each call launches a fresh coroutine on scope that refreshes all state holders in sequence.
    fun reload() = dashboardReload(
        scope, access, loading, error, api, payload, frontdesk, unread, pendingReleaseCount, walkInOverstayCount,
    )

    // Keyed on both values, so a new order id with the same kind opens the sheet again.
    LaunchedEffect(pendingInboxKind, pendingInboxOrderId) {
        // With no pending kind the effect returns without calling onInboxConsumed.
        val kind = pendingInboxKind ?: return@LaunchedEffect
        openInbox(approvalSheetOrderId, approvalSheetKind, kind, pendingInboxOrderId)
        // Called only after the sheet state is set; once the host clears the pending values, this
        // effect re-runs and takes the early return above.
        onInboxConsumed()
    }

    // The Unit key makes this initial load run once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }
    if (stream != null) {
        // Only subscribes when a stream is supplied, and every refresh event triggers a full
        // reload.
        MerchantLiveRefresh(liveStream = stream, key = "dashboard", onRefresh = { reload() })
    }

    // The top-bar actions and the body each take the same state holders, so a count one of them
    // writes is seen by the other.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { DashboardTopBarTitle(access = access) },
                actions = {
                    DashboardTopBarActions(
                        onOpenNotifications, context, onOpenOrder, onOpenOrdersSearch, onAcceptInvite, scope, api,
                        onOpenDining, onOpenWalkIn, onOpenStoreQr, onOpenLoyaltyCustomer, unread, devicePairPreview,
                    )(this)
                },
            )
        },
    ) { inner ->
        DashboardPaddingContent(
            scope = scope,
            api = api,
            access = access,
            onOpenWaitlist = onOpenWaitlist,
            onOpenFinance = onOpenFinance,
            onOpenReports = onOpenReports,
            onOpenFrontdesk = onOpenFrontdesk,
            onOpenOrdersFilter = onOpenOrdersFilter,
            onOpenOrder = onOpenOrder,
            onOpenWalkIn = onOpenWalkIn,
            loadingState = loading,
            payloadState = payload,
            errorState = error,
            frontdeskState = frontdesk,
            unreadState = unread,
            pendingReleaseCountState = pendingReleaseCount,
            walkInOverstayCountState = walkInOverstayCount,
            inboxFocusOrderIdState = approvalSheetOrderId,
            inboxKindState = approvalSheetKind,
        )(inner)
    }

    // Drawn after the Scaffold so the sheet sits over it. Dismissing clears both kind and order
    // id, so a later open never reuses a stale focus.
    val approvalKind = approvalSheetKind.value
    if (approvalKind != null) {
        DashboardInboxApprovalSheet(
            api = api,
            kind = approvalKind,
            focusOrderId = approvalSheetOrderId.value,
            onDismiss = {
                approvalSheetKind.value = null
                approvalSheetOrderId.value = null
            },
            onChanged = { reload() },
        )
    }

    // Both confirming and dismissing clear the preview, which removes the dialog.
    val pendingPair = devicePairPreview.value
    if (pendingPair != null) {
        DevicePairConfirmDialog(
            preview = pendingPair,
            api = api,
            onConfirmed = { devicePairPreview.value = null },
            onDismiss = { devicePairPreview.value = null },
        )
    }
}

/**
 * Runs the calls one after another in a single coroutine. Only a failed dashboard call sets an
 * error, using the exception message or a fixed fallback text. A failed front-desk or unread-count
 * call is ignored and leaves the previous value in place. The walk-in counts are reset to 0 when
 * access hides walk-in or when the tables call fails, so a badge never keeps an old count.
 */
internal fun dashboardReload(
    scope: CoroutineScope,
    access: AccessSnapshot,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    api: tech.brarerix.merchant.core.network.MerchantConsoleApi,
    payloadState: MutableState<tech.brarerix.merchant.core.models.DashboardPayload?>,
    frontdeskState: MutableState<tech.brarerix.merchant.core.models.FrontdeskTodayPayload?>,
    unreadState: MutableIntState,
    pendingReleaseCountState: MutableIntState,
    walkInOverstayCountState: MutableIntState,
) {
    scope.launch {
        loadingState.value = true
        // Cleared before fetching so an earlier error disappears while the retry runs.
        errorState.value = null
        runCatching { api.dashboard() }
            .onSuccess { payloadState.value = it }
            .onFailure { errorState.value = it.message ?: "加载失败" }
        runCatching { api.frontdeskToday(null, null) }.onSuccess { frontdeskState.value = it }
        runCatching { api.notificationUnreadCount() }.onSuccess { unreadState.intValue = it }
        if (access.showWalkIn) {
            runCatching { api.posTables() }.onSuccess { snap ->
                pendingReleaseCountState.intValue = snap.tables.count { it.releaseStatus == "pending_release" }
                // overstay is compared with true, so a null overstay counts as not overstaying.
                walkInOverstayCountState.intValue = snap.tables.count { it.overstay == true }
            }.onFailure {
                pendingReleaseCountState.intValue = 0
                walkInOverstayCountState.intValue = 0
            }
        } else {
            pendingReleaseCountState.intValue = 0
            walkInOverstayCountState.intValue = 0
        }
        // Set false only after every call has finished, so the loading state covers the whole
        // sequence.
        loadingState.value = false
    }
}

/**
 * toInt truncates toward zero with no rounding: 12.99 gives "¥12" and -3.7 gives "¥-3".
 */
internal fun money(value: Double): String = "¥" + value.toInt()

/**
 * The sheet opens because kind becomes non-null. Passing no orderId clears any earlier focus.
 */
internal fun openInbox(
    approvalSheetOrderId: MutableState<Int?>,
    approvalSheetKind: MutableState<DashboardInboxKind?>,
    kind: DashboardInboxKind,
    orderId: Int? = null,
) {
    approvalSheetOrderId.value = orderId
    approvalSheetKind.value = kind
}

/**
 * Dispatches on the server's route string. Each branch needs a specific id, and when that id is
 * missing it shows the scan_unrecognized Toast; unknown routes get the same Toast. onOpenWalkIn
 * takes a non-null resourceId here, and openScan's nullable version can still be passed because
 * function parameter types accept the wider type.
 */
internal fun applyResolved(
    onOpenDining: (orderId: Int, guestId: Int?) -> Unit,
    onOpenWalkIn: (resourceId: Int, filter: String?) -> Unit,
    context: Context,
    onOpenOrder: (Int) -> Unit,
    onOpenStoreQr: (intent: String?, couponId: Int?) -> Unit,
    onOpenOrdersSearch: (String) -> Unit,
    onOpenLoyaltyCustomer: (customerId: Int) -> Unit,
    devicePairPreview: MutableState<DeviceClaimPreview?>,
    data: MerchantScanResolveData,
) {
    when (data.route) {
        "order" -> {
            val oid = data.orderId
            if (oid != null) onOpenOrder(oid) else {
                Toast.makeText(context, context.getString(R.string.scan_unrecognized), Toast.LENGTH_LONG).show()
            }
        }
        "order_search" -> {
            // Uses the trimmed query, or the trimmed order number when the query is blank. For
            // example, query "  " with orderNumber "A12 " searches for "A12".
            val q = (data.query?.trim().orEmpty().ifBlank { data.orderNumber?.trim().orEmpty() })
            if (q.isNotBlank()) onOpenOrdersSearch(q) else {
                Toast.makeText(context, context.getString(R.string.scan_unrecognized), Toast.LENGTH_LONG).show()
            }
        }
        "walk_in_table" -> {
            val resourceId = data.resourceId
            val orderId = data.orderId
            // An occupied table with a known order opens its dining view. Otherwise the table
            // itself is opened, so occupied == null or false with a resourceId goes to walk-in.
            if (data.occupied == true && orderId != null) {
                onOpenDining(orderId, null)
            } else if (resourceId != null) {
                onOpenWalkIn(resourceId, null)
            } else {
                Toast.makeText(context, context.getString(R.string.scan_unrecognized), Toast.LENGTH_LONG).show()
            }
        }
        "walk_in_guest" -> {
            val orderId = data.orderId
            if (orderId != null) {
                // The guest id may be null, and it is forwarded as is alongside the order.
                onOpenDining(orderId, data.guestId)
            } else {
                val resourceId = data.resourceId
                if (resourceId != null) {
                    onOpenWalkIn(resourceId, null)
                } else {
                    Toast.makeText(context, context.getString(R.string.scan_unrecognized), Toast.LENGTH_LONG).show()
                }
            }
        }
        "guest_checkout" -> {
            // Shares the order branch's behaviour: it opens the order by id with no separate
            // checkout handling.
            val oid = data.orderId
            if (oid != null) onOpenOrder(oid) else {
                Toast.makeText(context, context.getString(R.string.scan_unrecognized), Toast.LENGTH_LONG).show()
            }
        }
        "store_landing" -> onOpenStoreQr(data.intent, data.couponId)
        "device_pair" -> {
            // The pair dialog in DashboardScreen appears as soon as this sets a non-null preview.
            // When no preview can be built, only the Toast is shown.
            val preview = data.toDeviceClaimPreview()
            if (preview != null) devicePairPreview.value = preview else {
                Toast.makeText(context, context.getString(R.string.scan_unrecognized), Toast.LENGTH_LONG).show()
            }
        }
        "member" -> {
            val customerId = data.customerId
            if (customerId != null) onOpenLoyaltyCustomer(customerId) else {
                Toast.makeText(context, context.getString(R.string.scan_unrecognized), Toast.LENGTH_LONG).show()
            }
        }
        "coupon" -> {
            // Coupons reuse the member screen when a customer is attached.
            val customerId = data.customerId
            if (customerId != null) onOpenLoyaltyCustomer(customerId) else {
                // Prefers a non-blank message sent by the server over the generic unrecognized
                // text.
                val msg = data.message?.takeIf { it.isNotBlank() }
                    ?: context.getString(R.string.scan_unrecognized)
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            }
        }
        else -> Toast.makeText(context, context.getString(R.string.scan_unrecognized), Toast.LENGTH_LONG).show()
    }
}

/**
 * Opens the scanner and routes its result. Blank results are dropped. Routes the local parser
 * fully describes are acted on directly, and the remaining routes are resolved asynchronously on
 * scope. Scanner errors show a Toast unless the message mentions cancelling.
 */
internal fun openScan(
    context: Context,
    onOpenOrder: (Int) -> Unit,
    onOpenOrdersSearch: (String) -> Unit,
    onAcceptInvite: (String) -> Unit,
    scope: CoroutineScope,
    api: tech.brarerix.merchant.core.network.MerchantConsoleApi,
    devicePairPreview: MutableState<DeviceClaimPreview?>,
    onOpenDining: (orderId: Int, guestId: Int?) -> Unit,
    onOpenWalkIn: (resourceId: Int?, filter: String?) -> Unit,
    onOpenStoreQr: (intent: String?, couponId: Int?) -> Unit,
    onOpenLoyaltyCustomer: (customerId: Int) -> Unit,
) {
    DashboardCodeScanner.scan(
        context,
        onText@{ scanned ->
            val raw = scanned?.trim().orEmpty()
            // An empty or whitespace-only scan is dropped without any feedback.
            if (raw.isEmpty()) return@onText
            // Order, search, invite and device-pair codes are handled from the parsed content.
            // Every other kind, including ones the parser recognises, goes through
            // resolveOpenScan with the raw text.
            when (val route = MerchantQRScanRouter.parse(raw)) {
                is MerchantScanRoute.Order -> onOpenOrder(route.id)
                is MerchantScanRoute.OrderSearch -> onOpenOrdersSearch(route.query)
                is MerchantScanRoute.Invite -> onAcceptInvite(route.code)
                is MerchantScanRoute.DevicePair -> scope.launch {
                    // Runs in a coroutine because pairing works through api; the result reaches
                    // the dialog through devicePairPreview.
                    pairDeviceFromScan(api, route, devicePairPreview, context)
                }
                is MerchantScanRoute.Member,
                is MerchantScanRoute.WalkInTable,
                is MerchantScanRoute.WalkInGuest,
                is MerchantScanRoute.StoreLanding,
                is MerchantScanRoute.GuestCheckout,
                is MerchantScanRoute.Unrecognized,
                -> scope.launch {
                    // Receives the trimmed raw text, not the parsed route, so whatever the parser
                    // extracted is not passed on.
                    resolveOpenScan(
                        api = api,
                        raw = raw,
                        onOpenDining = onOpenDining,
                        onOpenWalkIn = onOpenWalkIn,
                        context = context,
                        onOpenOrder = onOpenOrder,
                        onOpenStoreQr = onOpenStoreQr,
                        onOpenOrdersSearch = onOpenOrdersSearch,
                        onOpenLoyaltyCustomer = onOpenLoyaltyCustomer,
                        devicePairPreview = devicePairPreview,
                    )
                }
            }
        },
        { e ->
            val msg = e.message.orEmpty()
            // The check is case-insensitive, so messages such as "Cancelled" or "User canceled"
            // produce no Toast.
            if (!msg.contains("cancel", ignoreCase = true)) {
                // An error with a blank message falls back to the scan_failed string.
                Toast.makeText(context, msg.ifBlank { context.getString(R.string.scan_failed) }, Toast.LENGTH_SHORT).show()
            }
        }
    )
}

/**
 * A full-width tappable card with the title and optional subtitle on the left and a badge string
 * on the right.
 */
@Composable
internal fun BossActionRow(
    title: String,
    badge: String,
    onClick: () -> Unit,
    subtitle: String? = null,
) {
    // The clickable modifier is on the whole card, so a tap anywhere on it triggers onClick.
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all leftover width, which keeps the badge pinned to
            // the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                // A null or blank subtitle is left out entirely, so no empty line takes up space
                // under the title.
                if (!subtitle.isNullOrBlank()) {
                    Text(
                        subtitle,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // The badge is shown exactly as passed, so callers format it beforehand, for example
            // with money.
            Text(
                badge,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

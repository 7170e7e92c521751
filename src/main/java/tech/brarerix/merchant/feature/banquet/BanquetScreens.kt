/*
 * Builds four merchant console screens: wedding plans, wall co-host offers, wall leases and host
 * partnership. Each is a Scaffold with a back button, a refresh action and a lazily built list.
 * Each screen keeps its data in remembered MutableState holders and passes them to a reload
 * function. That function launches a coroutine in the screen's remembered scope, sets loading and
 * clears the error, calls MerchantConsoleApi, and writes back either the items or an error
 * message. The screen body then picks a loading pane, an error pane, an empty pane or the list
 * from those states, in that order.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.HostBindBody
import tech.brarerix.merchant.core.models.HostInviteBody
import tech.brarerix.merchant.core.models.HostOrderCreateBody
import tech.brarerix.merchant.core.models.MerchantHostBinding
import tech.brarerix.merchant.core.models.MerchantHostOrder
import tech.brarerix.merchant.core.models.MerchantHostSummary
import tech.brarerix.merchant.core.models.MerchantWallCohostOffer
import tech.brarerix.merchant.core.models.MerchantWallLease
import tech.brarerix.merchant.core.models.MerchantWeddingPlanItem
import tech.brarerix.merchant.core.models.MerchantWeddingPlanSegment
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * Picks a heading for a plan card. A non-blank trimmed eventTitle wins, then both names joined by
 * "&", then whichever single name is present, and last "#" plus planId. For example, eventTitle "
 * " with groom "A" and bride "B" gives "A&B". With no title or names and planId 12 it gives "#12".
 */
private fun planTitle(p: MerchantWeddingPlanItem): String {
    // A title that trims to empty falls through to the name rules instead of showing blank text.
    p.eventTitle?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    val groom = p.groomName?.trim()
    val bride = p.brideName?.trim()
    if (!groom.isNullOrEmpty() && !bride.isNullOrEmpty()) return "$groom&$bride"
    if (!groom.isNullOrEmpty()) return groom
    if (!bride.isNullOrEmpty()) return bride
    return "#${p.planId}"
}

/**
 * Loads all wedding plans into plans and the plan and segment counts into summary, setting loading
 * around the call. A failure keeps the old plans and stores the exception message, or "加载失败" when
 * the message is null.
 */
private fun weddingPlansReload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    plans: MutableState<List<MerchantWeddingPlanItem>>,
    summary: MutableState<Pair<Int?, Int?>>,
) {
    // Launches in the given scope rather than suspending the caller, so a call from LaunchedEffect
    // returns at once and the request lives as long as the remembered scope.
    scope.launch {
        loading.value = true
        error.value = null
        runCatching { api.weddingPlans() }
            .onSuccess { r ->
                plans.value = r.items
                // Both counts become null when the response has no summary; the header then falls
                // back to the list size and zero.
                summary.value = r.summary?.planCount to r.summary?.segmentCount
            }
            .onFailure { error.value = it.message ?: "加载失败" }
        // Runs after either branch because runCatching keeps the exception from escaping, so
        // loading is cleared after a failed request too.
        loading.value = false
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WeddingPlansScreen(
    api: MerchantConsoleApi,
    onBack: () -> Unit,
    // 段的 merchantOrderId 非空时点入，跳订单详情。
    onOpenOrder: (Int) -> Unit = {},
) {
    // Holds the last successful plan list; it starts empty so the first frame can show the loading
    // pane.
    val plans = remember { mutableStateOf<List<MerchantWeddingPlanItem>>(emptyList()) }
    val summary = remember { mutableStateOf<Pair<Int?, Int?>>(null to null) }
    // Starts true so the first composition shows the spinner before the effect below has run.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the first load happens once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { weddingPlansReload(scope, loading, error, api, plans, summary) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("婚礼计划") },
                navigationIcon = { OutlinedButton(onBack) { Text("返回") } },
                actions = {
                    TextButton(onClick = { weddingPlansReload(scope, loading, error, api, plans, summary) }) { Text("刷新") }
                },
            )
        },
    ) { p ->
        when {
            // The spinner only replaces an empty list; during a refresh with plans already loaded,
            // the old list stays visible.
            loading.value && plans.value.isEmpty() -> BoxLoading(Modifier.padding(p))
            // The error pane also appears only when there is nothing to show, so a failed refresh
            // keeps the previous plans on screen. Its retry reruns the same reload.
            error.value != null && plans.value.isEmpty() -> ErrorPane(
                error.value!!, Modifier.padding(p),
            ) { weddingPlansReload(scope, loading, error, api, plans, summary) }
            // A successful load with zero plans reuses ErrorPane as the empty state, with a retry
            // that reloads.
            plans.value.isEmpty() -> ErrorPane(
                "暂无婚礼计划", Modifier.padding(p),
            ) { weddingPlansReload(scope, loading, error, api, plans, summary) }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(p),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Header uses the server counts when present, otherwise the plan list size and 0.
                // For example, no summary and 3 plans renders "3 · 0".
                item {
                    val (planCount, segmentCount) = summary.value
                    Text(
                        "${planCount ?: plans.value.size} · ${segmentCount ?: 0}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // planId is the item key, so ids must be unique within the list; Compose rejects
                // duplicate keys.
                items(plans.value, key = { it.planId }) { plan ->
                    Card(Modifier.fillMaxWidth()) {
                        Text(planTitle(plan))
                        // Segments may be null; orEmpty then renders a card holding only the
                        // title.
                        plan.segments.orEmpty().forEach { SegmentRow(it, onOpenOrder) }
                    }
                }
            }
        }
    }
}

/**
 * Renders one segment as a title line and a metadata line. The column becomes clickable, and
 * reports merchantOrderId, only when that id is non-null.
 */
@Composable
private fun SegmentRow(seg: MerchantWeddingPlanSegment, onClick: (Int) -> Unit) {
    // title 空白时用 segmentKey；结果为空时用 em-dash 占位。
    val titleDisplay = (seg.title?.takeIf { it.isNotBlank() } ?: seg.segmentKey ?: "").ifBlank { "—" }
    // Copied into a local val so the null check above still holds inside the click lambda.
    val orderId = seg.merchantOrderId
    Column(
        Modifier.padding(top = 4.dp).then(
            if (orderId != null) Modifier.clickable { onClick(orderId) } else Modifier,
        ),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(titleDisplay, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
        // Null fields are dropped before joining, so separators never double, and
        // orderStatusDisplay is preferred over the raw orderStatus. For example, with no date,
        // only a status and an order number, the line reads "status · number".
        Text(
            listOfNotNull(seg.eventDate, seg.orderStatusDisplay ?: seg.orderStatus, seg.orderNumber).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
        )
    }
}

/**
 * Same load pattern as the plan reload, for co-host offers: sets loading, clears the error, then
 * replaces items on success or stores the message, then clears loading.
 */
internal fun wallCohostReload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    items: MutableState<List<MerchantWallCohostOffer>>,
) {
    scope.launch {
        loading.value = true
        error.value = null
        runCatching { api.wallCohostOffers() }
            .onSuccess { items.value = it.items }
            .onFailure { error.value = it.message ?: "加载失败" }
        loading.value = false
    }
}

/**
 * Lease counterpart of wallCohostReload, replacing items with the wallLeases response.
 */
internal fun wallLeaseReload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    items: MutableState<List<MerchantWallLease>>,
) {
    scope.launch {
        loading.value = true
        error.value = null
        runCatching { api.wallLeases() }
            .onSuccess { items.value = it.items }
            .onFailure { error.value = it.message ?: "加载失败" }
        loading.value = false
    }
}

/**
 * Reloads the host partnership data with calls made in sequence inside one runCatching. Bindings
 * are written before orders are requested, so if the orders call throws, the new bindings stay
 * while orders keep their old value. The catalog is fetched only while tab 1 is selected.
 */
private fun hostPartnerReload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    items: MutableState<List<MerchantHostBinding>>,
    orders: MutableState<List<MerchantHostOrder>>,
    tab: MutableState<Int>,
    search: MutableState<String>,
    catalog: MutableState<List<MerchantHostSummary>>,
) {
    scope.launch {
        loading.value = true
        error.value = null
        runCatching {
            items.value = api.hostBindings().items
            orders.value = api.hostOrders().items
            // A blank query such as "  " is passed as null rather than as the whitespace string.
            if (tab.value == 1) catalog.value = api.hostCatalog(search.value.takeIf { it.isNotBlank() }).items
        }.onFailure { error.value = it.message ?: "加载失败" }
        loading.value = false
    }
}

/**
 * Extension form of hostPartnerReload that launches in the receiver scope. Its parameter order
 * (api first) differs from the private function it forwards to.
 */
internal fun CoroutineScope.reloadHostPartner(
    api: MerchantConsoleApi,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    bindings: MutableState<List<MerchantHostBinding>>,
    orders: MutableState<List<MerchantHostOrder>>,
    tab: MutableState<Int>,
    search: MutableState<String>,
    catalog: MutableState<List<MerchantHostSummary>>,
) = hostPartnerReload(this, loading, error, api, bindings, orders, tab, search, catalog)

/**
 * Overwrites any earlier message; nothing in this function clears it.
 */
internal fun wallLeaseToast(toast: MutableState<String?>, text: String) {
    toast.value = text
}

/**
 * Screen listing co-host offers, with a revoke button on offers whose status is pending or active.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WallCohostScreen(api: MerchantConsoleApi, onBack: () -> Unit) {
    val items = remember { mutableStateOf<List<MerchantWallCohostOffer>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Result text of the last revoke attempt; this screen never resets it, so it stays while the
    // screen is in composition.
    val toast = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) { wallCohostReload(scope, loading, error, api, items) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("共播申请") },
                navigationIcon = { OutlinedButton(onBack) { Text("返回") } },
                actions = {
                    TextButton(onClick = { wallCohostReload(scope, loading, error, api, items) }) { Text("刷新") }
                },
            )
        },
    ) { p ->
        when {
            // As on the plans screen, the spinner and error pane appear only while the list is
            // empty.
            loading.value && items.value.isEmpty() -> BoxLoading(Modifier.padding(p))
            error.value != null && items.value.isEmpty() -> ErrorPane(error.value!!, Modifier.padding(p)) {
                wallCohostReload(scope, loading, error, api, items)
            }
            // An empty successful load shows a message pane whose retry reloads.
            items.value.isEmpty() -> ErrorPane("暂无共播申请", Modifier.padding(p)) {
                wallCohostReload(scope, loading, error, api, items)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(p),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The toast is rendered as the first list item, so it is only visible while there
                // are offers to list.
                toast.value?.let { t ->
                    item { Text(t) }
                }
                // Offer ids key the items and must be unique.
                items(items.value, key = { it.id }) { offer ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Falls back to "#id" when the offer has no member display name.
                            Text(offer.memberDisplayName ?: "#${offer.id}", fontWeight = FontWeight.SemiBold)
                            Text(
                                listOfNotNull(offer.status, offer.invitation?.titleZh, offer.createdAt).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            offer.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                            // Compared after lowercasing, so "PENDING" shows the button and
                            // "revoked" does not. A null status gives null, which is not in the
                            // set, so no button.
                            if (offer.status?.lowercase() in setOf("pending", "active")) {
                                OutlinedButton(onClick = {
                                    scope.launch {
                                        // Failures go to the toast, not the error state, so a
                                        // failed revoke leaves the list as it was.
                                        runCatching { api.revokeWallCohost(offer.id) }
                                            .onSuccess {
                                                toast.value = "已撤销共播"
                                                // The reload only touches items, loading and error,
                                                // so the toast set above stays visible after it.
                                                wallCohostReload(scope, loading, error, api, items)
                                            }
                                            .onFailure { toast.value = it.message ?: "操作失败" }
                                    }
                                }) { Text("撤销") }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Screen listing wall leases, with a force-end button on active leases.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WallLeaseScreen(api: MerchantConsoleApi, onBack: () -> Unit) {
    val items = remember { mutableStateOf<List<MerchantWallLease>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val toast = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) { wallLeaseReload(scope, loading, error, api, items) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("租屏记录") },
                navigationIcon = { OutlinedButton(onBack) { Text("返回") } },
                actions = {
                    TextButton(onClick = { wallLeaseReload(scope, loading, error, api, items) }) { Text("刷新") }
                },
            )
        },
    ) { p ->
        when {
            loading.value && items.value.isEmpty() -> BoxLoading(Modifier.padding(p))
            error.value != null && items.value.isEmpty() -> ErrorPane(error.value!!, Modifier.padding(p)) {
                wallLeaseReload(scope, loading, error, api, items)
            }
            items.value.isEmpty() -> ErrorPane("暂无租屏记录", Modifier.padding(p)) {
                wallLeaseReload(scope, loading, error, api, items)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(p),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                toast.value?.let { t ->
                    item { Text(t) }
                }
                items(items.value, key = { it.id }) { lease ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Leases have no display name here, so the header is "#" plus the id.
                            Text("#${lease.id}", fontWeight = FontWeight.SemiBold)
                            // A present order id becomes "订单 #id" between status and end time. For
                            // example, status "active", order 7 and no endsAt give "active · 订单
                            // #7".
                            Text(
                                listOfNotNull(lease.status, lease.merchantOrderId?.let { "订单 #$it" }, lease.endsAt).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            lease.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                            // Only a status equal to "active" ignoring case shows the button; a
                            // null status hides it.
                            if (lease.status?.lowercase() == "active") {
                                // The click handler is built by WallLeaseForceEndAction from this
                                // lease and the screen's state holders.
                                OutlinedButton(onClick = WallLeaseForceEndAction(scope, api, lease, toast, loading, error, items)) { Text("强制结束") }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Host partnership screen with three tabs over one shared set of state: bindings, the host catalog
 * and host orders.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HostPartnerScreen(api: MerchantConsoleApi, onBack: () -> Unit) {
    val tab = remember { mutableStateOf(0) } // 0=绑定 1=目录 2=订单
    val items = remember { mutableStateOf<List<MerchantHostBinding>>(emptyList()) }
    val orders = remember { mutableStateOf<List<MerchantHostOrder>>(emptyList()) }
    val catalog = remember { mutableStateOf<List<MerchantHostSummary>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Catalog search text; it feeds both the catalog effect below and the tab 1 branch of
    // hostPartnerReload.
    val search = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val toast = remember { mutableStateOf<String?>(null) }
    // The first load runs with tab 0, so it fetches bindings and orders but not the catalog.
    LaunchedEffect(Unit) { hostPartnerReload(scope, loading, error, api, items, orders, tab, search, catalog) }
    // A catalog action reports its result and, when it went through, reloads every list.
    fun catalogAction(done: String, request: suspend () -> Unit): () -> Unit = {
        scope.launch {
            // A failure only sets the toast. A success reloads through the extension, which
            // refetches the catalog too while tab 1 is still selected.
            runCatching { request() }
                .onSuccess {
                    toast.value = done
                    scope.reloadHostPartner(api, loading, error, items, orders, tab, search, catalog)
                }
                .onFailure { toast.value = it.message ?: "操作失败" }
        }
    }
    // Reruns whenever tab or search changes, and a change cancels a still-running previous run of
    // this block. Each keystroke in the search field starts a new catalog load.
    LaunchedEffect(tab.value, search.value) {
        if (tab.value == 1) loadHostCatalog(api, search, catalog)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("主持合作") },
                navigationIcon = { OutlinedButton(onBack) { Text("返回") } },
                actions = {
                    TextButton(onClick = {
                        hostPartnerReload(scope, loading, error, api, items, orders, tab, search, catalog)
                    }) { Text("刷新") }
                },
            )
        },
    ) { p ->
        Column(Modifier.fillMaxSize().padding(p)) {
            // The chips only write tab; the content branch below and the effect above react to
            // that write.
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = tab.value == 0, onClick = { tab.value = 0 }, label = { Text("绑定") })
                FilterChip(selected = tab.value == 1, onClick = { tab.value = 1 }, label = { Text("目录") })
                FilterChip(selected = tab.value == 2, onClick = { tab.value = 2 }, label = { Text("订单") })
            }
            // The toast sits above the tab content, so it stays visible across tab switches.
            if (toast.value != null) {
                Text(toast.value!!, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.primary)
            }
            when {
                // The spinner shows only when all three lists are empty, as on the first load.
                loading.value && items.value.isEmpty() && catalog.value.isEmpty() && orders.value.isEmpty() -> BoxLoading(Modifier.weight(1f))
                // This checks only the bindings list, so while bindings are empty an error covers
                // every tab, the catalog and orders tabs included.
                error.value != null && items.value.isEmpty() -> ErrorPane(error.value!!, Modifier.weight(1f)) {
                    hostPartnerReload(scope, loading, error, api, items, orders, tab, search, catalog)
                }
                // Bindings tab; an empty list shows a line inside the list instead of replacing
                // it.
                tab.value == 0 -> LazyColumn(
                    Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    if (items.value.isEmpty()) {
                        item { Text("暂无绑定") }
                    }
                    // Binding ids key the items and must be unique.
                    items(items.value, key = { it.id }) { binding ->
                        HostBindingCard(
                            binding,
                            onRevoke = revokeBindingAction(scope, api, binding, toast, loading, error, items, orders, tab, search, catalog),
                            onInvite = {
                                scope.launch {
                                    // Sends an invite with a default HostInviteBody; on success it
                                    // sets the toast and reloads every list.
                                    runCatching { api.inviteBoundHost(binding.id, HostInviteBody()) }
                                        .onSuccess {
                                            toast.value = "已发送邀约"
                                            scope.reloadHostPartner(api, loading, error, items, orders, tab, search, catalog)
                                        }
                                        .onFailure { toast.value = it.message ?: "操作失败" }
                                }
                            },
                        )
                    }
                }
                // Catalog tab: a search field above the results, with no empty-state text, so an
                // empty catalog shows only the field.
                tab.value == 1 -> Column(Modifier.weight(1f)) {
                    OutlinedTextField(
                        value = search.value,
                        onValueChange = { search.value = it },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                        label = { Text("搜索主持人") },
                        singleLine = true,
                    )
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Each card gets its own bind and order callbacks from catalogAction, each
                        // capturing this host's id.
                        items(catalog.value, key = { it.id }) { host ->
                            HostCatalogCard(
                                host,
                                onBind = catalogAction("已绑定") { api.bindHost(HostBindBody(hostId = host.id)) },
                                onOrder = catalogAction("已创建主持订单") { api.createHostOrder(HostOrderCreateBody(hostId = host.id)) },
                            )
                        }
                    }
                }
                else -> LazyColumn(
                    Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Orders tab: the empty-state line is shown inside the list.
                    if (orders.value.isEmpty()) {
                        item { Text("暂无订单") }
                    }
                    items(orders.value, key = { it.id }) { order ->
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(order.host?.displayName ?: "主持人", fontWeight = FontWeight.SemiBold)
                                // A blank location is skipped and the budget is prefixed with "¥".
                                // For example, status "pending", no date, location " " and budget
                                // 500 give "pending · ¥500".
                                Text(
                                    listOfNotNull(order.status, order.eventDate, order.location?.takeIf { it.isNotBlank() }, order.budget?.let { "¥$it" })
                                        .joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                // Notes that are null or blank are not rendered.
                                order.note?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Binding card: the host name falls back to "主持人" and a null status to empty text. The unbind and
 * invite buttons appear only for a status of "active", ignoring case.
 */
@Composable
private fun HostBindingCard(binding: MerchantHostBinding, onRevoke: () -> Unit, onInvite: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Text(binding.host?.displayName ?: "主持人", fontWeight = FontWeight.SemiBold)
            Text(binding.status ?: "", style = MaterialTheme.typography.bodySmall)
            binding.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            if (binding.status?.lowercase() == "active") {
                OutlinedButton(onClick = onRevoke) { Text("解绑") }
                OutlinedButton(onClick = onInvite) { Text("邀约") }
            }
        }
    }
}

/**
 * Catalog card: when alreadyBound is null or false it shows a bind button. Only true shows the
 * bound label with an order button. The bio is capped at two lines.
 */
@Composable
private fun HostCatalogCard(host: MerchantHostSummary, onBind: () -> Unit, onOrder: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Text(host.displayName ?: "主持人 #${host.id}", fontWeight = FontWeight.SemiBold)
            host.city?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            host.bio?.let { Text(it, maxLines = 2, style = MaterialTheme.typography.bodySmall) }
            if (host.alreadyBound != true) {
                OutlinedButton(onClick = onBind) { Text("绑定") }
            } else {
                Text("已绑定", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                OutlinedButton(onClick = onOrder) { Text("下单") }
            }
        }
    }
}

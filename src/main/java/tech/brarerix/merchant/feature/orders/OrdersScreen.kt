package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.OrderQueueSummary
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream
import tech.brarerix.merchant.ui.MerchantLiveRefresh
import tech.brarerix.merchant.ui.OrderCompactRow

/**
 * The Orders tab: all orders page by page (list) or the day's queue, narrowed by a filter and by a
 * search text. A row opens the order; its button runs the order's first action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrdersScreen(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    liveStream: OrderLiveStream?,
    onOpenOrder: (Int) -> Unit,
    initialSearchQuery: String? = null,
    initialFilter: OrdersFilter? = null,
    initialMode: OrdersDisplayMode? = null,
    onSearchQueryConsumed: () -> Unit = {},
    onInitialFilterConsumed: () -> Unit = {},
    onInitialModeConsumed: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val filter = remember { mutableStateOf(OrdersFilter.All) }
    val mode = remember { mutableStateOf(OrdersDisplayMode.List) }
    val query = remember { mutableStateOf("") }
    val orders = remember { mutableStateOf<List<OrderSummary>?>(null) }
    val summary = remember { mutableStateOf<OrderQueueSummary?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val reloadKey = remember { mutableIntStateOf(0) }

    LaunchedEffect(initialFilter) {
        if (initialFilter != null) {
            filter.value = initialFilter
            onInitialFilterConsumed()
        }
    }
    LaunchedEffect(initialMode) {
        if (initialMode != null) {
            mode.value = initialMode
            onInitialModeConsumed()
        }
    }
    LaunchedEffect(initialSearchQuery) {
        if (initialSearchQuery != null) {
            query.value = initialSearchQuery
            onSearchQueryConsumed()
        }
    }

    suspend fun load() {
        runCatching {
            if (mode.value == OrdersDisplayMode.Queue) {
                val queue = api.ordersQueue(search = query.value.trim().ifEmpty { null })
                summary.value = queue.summary
                queue.items.filter { filter.value.matches(it) }
            } else {
                summary.value = null
                api.orders(status = filter.value.apiStatus).items
            }
        }.onSuccess {
            orders.value = it
            error.value = null
        }.onFailure { error.value = it.message ?: "加载失败" }
    }
    // The list is searched here; the queue is searched by the server, so only it reloads on typing.
    val queueQuery = if (mode.value == OrdersDisplayMode.Queue) query.value else ""
    LaunchedEffect(filter.value, mode.value, queueQuery, reloadKey.intValue) { load() }
    if (liveStream != null) MerchantLiveRefresh(liveStream, "orders") { load() }

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.tab_orders)) }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            val filters = OrdersFilter.entries
            val filterChip = OrdersFilterChip(filters, filter)
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(filters.size) { index -> with(filterChip) { invoke(index) } }
            }
            val modes = OrdersDisplayMode.entries
            val modeChip = OrdersModeChip(modes, mode)
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(modes.size) { index -> with(modeChip) { invoke(index) } }
            }
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                label = { Text("搜索订单号/客户/电话") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
            summary.value?.let { s ->
                Text(
                    "今日 ${s.total ?: 0} 单 · 待确认 ${s.pending ?: 0} · 待收 ¥${(s.balanceDueTotal ?: 0.0).toInt()}",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                )
            }
            val list = orders.value
            val shown = if (mode.value == OrdersDisplayMode.Queue) list else list?.filter { it.matchesText(query.value) }
            when {
                list == null && error.value == null -> CircularProgressIndicator(Modifier.padding(24.dp))
                error.value != null && list == null -> Column(Modifier.padding(16.dp)) {
                    Text(error.value.orEmpty(), color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { reloadKey.intValue++ }) { Text("重试") }
                }
                shown.isNullOrEmpty() -> Text(stringResource(R.string.empty_orders), Modifier.padding(24.dp))
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(shown, key = { it.id }) { order ->
                        OrderCompactRow(
                            order = order,
                            modifier = Modifier.clickable { onOpenOrder(order.id) },
                            onAction = if (access.hasPermission("booking.write") && !submitting.value) {
                                { kind ->
                                    OrderApiTextAction(
                                        scope, submitting, api, order.id,
                                        { reloadKey.intValue++ },
                                        error,
                                        { message -> scope.launch { snackbar.showSnackbar(message) } },
                                    )(kind.api)
                                }
                            } else {
                                null
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun OrdersFilterChipLabel(filter: OrdersFilter) {
    Text(stringResource(filter.labelRes))
}

@Composable
internal fun OrdersModeChipLabel(mode: OrdersDisplayMode) {
    Text(mode.label)
}

/** The status the orders endpoint filters by; null for all. */
private val OrdersFilter.apiStatus: String?
    get() = when (this) {
        OrdersFilter.All -> null
        OrdersFilter.Pending -> "pending"
        OrdersFilter.Refund -> "refund"
        OrdersFilter.Reschedule -> "reschedule"
        OrdersFilter.BalanceDue -> "balance"
    }

/** The same filter applied to the queue, which the server does not filter. */
private fun OrdersFilter.matches(order: OrderSummary): Boolean = when (this) {
    OrdersFilter.All -> true
    OrdersFilter.Pending -> order.status == "pending"
    OrdersFilter.Refund -> order.hasPendingRefund
    OrdersFilter.Reschedule -> order.hasPendingReschedule
    OrdersFilter.BalanceDue -> (order.merchantActions?.resolvedCollectDue ?: 0.0) > 0
}

private fun OrderSummary.matchesText(text: String): Boolean {
    val q = text.trim()
    return q.isEmpty() || listOfNotNull(orderNumber, customerName, contactName, contactPhone).any { it.contains(q, ignoreCase = true) }
}

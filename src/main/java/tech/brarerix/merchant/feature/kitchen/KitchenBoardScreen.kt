/*
 * Renders a two-tab kitchen screen: a ticket board filtered by station and status, and a print
 * queue of jobs. KitchenBoardScreen owns all state and reloads the active tab whenever the tab or
 * a filter index changes. It hands its MutableState holders to the top-level reloadBoard,
 * reloadQueue and cancelKitchenJob helpers. Each serve, reprint, print and bulk action calls the
 * API inside runCatching, writes a success or error text to actionMsg, then reloads the tab it
 * touched. PrintQueuePane and KitchenTicketCard only draw records and forward clicks, and every
 * write button is gated by the booking.write permission.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.KitchenPrintQueueItem
import tech.brarerix.merchant.core.models.KitchenPrintQueuePayload
import tech.brarerix.merchant.core.models.KitchenStationRecord
import tech.brarerix.merchant.core.models.KitchenTicketRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * Index 0 carries the empty value and stands for no status filter; statusIndex is a position in
 * this list.
 */
internal val statusFilters = listOf(
    KitchenStatusFilter("", "全部状态"),
    KitchenStatusFilter("pending", "待出"),
    KitchenStatusFilter("printed", "已打印"),
    KitchenStatusFilter("served", "已出菜"),
)

/** 后厨出菜看板与打印队列。 */
@Composable
fun KitchenBoardScreen(api: MerchantConsoleApi, access: AccessSnapshot, onBack: () -> Unit) {
    // Actions launch their coroutines here, so they are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Hides the bulk, serve, reprint and print queue buttons when false; reading is never gated.
    val canWrite = access.hasPermission("booking.write")
    var hubTab by remember { mutableIntStateOf(0) }
    // Each state is kept as a MutableState object with a delegated var beside it, so the
    // composable reads the var while the helpers receive the state object itself.
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val ticketsState = remember { mutableStateOf<List<KitchenTicketRecord>>(emptyList()) }
    var tickets by ticketsState
    val stationsState = remember { mutableStateOf<List<KitchenStationRecord>>(emptyList()) }
    var stations by stationsState
    val statusIndexState = remember { mutableIntStateOf(0) }
    var statusIndex by statusIndexState
    // Indexes stationChips, not stations, so the k-th backend station sits at index k+1.
    val stationIndexState = remember { mutableIntStateOf(0) } // 0 = 全部档口
    var stationIndex by stationIndexState
    val actionMsgState = remember { mutableStateOf<String?>(null) }
    var actionMsg by actionMsgState
    // Only controls whether the bulk confirm dialog is shown; it is cleared before the bulk call
    // starts.
    var bulkConfirm by remember { mutableStateOf(false) }
    val queueState = remember { mutableStateOf<KitchenPrintQueuePayload?>(null) }
    var queuePayload by queueState

    // 档口筛选 chip：首项「全部档口」(code "")，其后来自后端 stations。
    val stationChips = remember(stations) {
        // Rebuilt only when the stations reference changes; chips are matched to the selection
        // purely by position.
        listOf(KitchenStationRecord(code = "", name = "全部档口")) + stations
    }
    // Counted from the tickets already loaded, not asked from the server; e.g. 5 loaded tickets
    // with 3 servable gives 3, shown in the dialog text.
    val servableCount = tickets.count { it.canServe }

    // Local wrappers bind the current scope, states and api to the top-level helpers of the same
    // name, so callbacks can call them with no arguments.
    fun reloadBoard() = reloadBoard(scope, stationChips, loadingState, errorState, statusIndexState, stationIndexState, api, ticketsState, stationsState)

    fun reloadQueue() = reloadQueue(scope, loadingState, errorState, api, queueState)

    // Tab 0 reloads the board; any other tab value reloads the queue.
    fun reload() = if (hubTab == 0) reloadBoard() else reloadQueue()

    // Runs on first composition and again when the tab or either filter index changes; a change to
    // stations alone does not trigger it.
    LaunchedEffect(hubTab, statusIndex, stationIndex) { reload() }

    Scaffold(topBar = { BackTopBar("后厨与打印", onBack) }) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 12.dp)) {
            // Tab indexes 0 and 1 must match the checks in reload and in the content switch below.
            ScrollableTabRow(selectedTabIndex = hubTab, edgePadding = 0.dp) {
                Tab(selected = hubTab == 0, onClick = { hubTab = 0 }, text = { Text("出菜看板") })
                Tab(selected = hubTab == 1, onClick = { hubTab = 1 }, text = { Text("打印队列") })
            }
            // Station chips, status chips and the bulk button exist only on the board tab.
            if (hubTab == 0) {
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    stationChips.forEachIndexed { i, s ->
                        FilterChip(selected = stationIndex == i, onClick = { stationIndex = i }, label = { Text(s.name) })
                    }
                }
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    statusFilters.forEachIndexed { i, f ->
                        FilterChip(selected = statusIndex == i, onClick = { statusIndex = i }, label = { Text(f.label) })
                    }
                }
                // Needs both write permission and at least one servable loaded ticket.
                if (canWrite && servableCount > 0) {
                    Button(onClick = { bulkConfirm = true }, modifier = Modifier.padding(bottom = 8.dp)) { Text("批量出菜") }
                }
            }
            // Shown above either tab once any action has set it.
            actionMsg?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
            when {
                // The spinner and error pane appear only while neither tickets nor the queue
                // payload hold data. Once either has loaded, later loads and errors leave content
                // on screen; switching to the queue after the board loaded goes straight to
                // PrintQueuePane with a null payload.
                loading && tickets.isEmpty() && queuePayload == null -> BoxLoading(Modifier.fillMaxSize())
                // Retry reloads whichever tab is active.
                error != null && tickets.isEmpty() && queuePayload == null -> ErrorPane(error!!, Modifier.fillMaxSize(), onRetry = { reload() })
                // Checked before the empty-tickets case so the queue tab never shows the ticket
                // empty text.
                hubTab == 1 -> PrintQueuePane(
                    payload = queuePayload,
                    canWrite = canWrite,
                    onPrint = { job ->
                        scope.launch {
                            // force = true is the only difference from onReprint; both reload the
                            // queue whether the call succeeded or failed.
                            runCatching { api.retryKitchenPrintJob(job.jobId, force = true) }
                                .onSuccess { actionMsg = "已执行打印" }
                                .onFailure { actionMsg = it.message ?: "操作失败" }
                            reloadQueue()
                        }
                    },
                    onReprint = { job ->
                        scope.launch {
                            // A null exception message falls back to the generic failure text.
                            runCatching { api.retryKitchenPrintJob(job.jobId) }
                                .onSuccess { actionMsg = "已放回队列" }
                                .onFailure { actionMsg = it.message ?: "操作失败" }
                            reloadQueue()
                        }
                    },
                    onCancel = { job -> scope.launch { cancelKitchenJob(actionMsgState, api, job, scope, loadingState, errorState, queueState) } },
                )
                // Reached only on the board tab with no tickets and no full-screen loading or
                // error case.
                tickets.isEmpty() -> Text("暂无厨打单", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keys must be unique within the list; LazyColumn throws on a duplicate ticket
                    // id.
                    items(tickets, key = { it.id }) { t ->
                        KitchenTicketCard(
                            t,
                            canWrite,
                            onServe = {
                                scope.launch {
                                    // The board is reloaded after the patch even when it failed,
                                    // so the list reflects the server.
                                    runCatching { api.patchKitchenTicket(t.id, "served") }
                                        .onSuccess { actionMsg = "已出菜" }
                                        .onFailure { actionMsg = it.message ?: "操作失败" }
                                    reloadBoard()
                                }
                            },
                            onReprint = {
                                scope.launch {
                                    // Reprint uses the same patch call with a different status
                                    // string.
                                    runCatching { api.patchKitchenTicket(t.id, "reprint") }
                                        .onSuccess { actionMsg = "已重打" }
                                        .onFailure { actionMsg = it.message ?: "操作失败" }
                                    reloadBoard()
                                }
                            },
                        )
                    }
                }
            }
        }
    }
    if (bulkConfirm) AlertDialog(
        onDismissRequest = { bulkConfirm = false },
        confirmButton = {
            TextButton(onClick = {
                bulkConfirm = false
                scope.launch {
                    // getOrNull covers an index past the end of either list, falling back to the
                    // empty string, which is also the value of the first entry in each list.
                    val status = statusFilters.getOrNull(statusIndex)?.value ?: ""
                    val station = stationChips.getOrNull(stationIndex)?.code ?: ""
                    // Unlike the board query, bulk serve receives the raw filter strings, so "all"
                    // arrives here as "" rather than null.
                    runCatching { api.bulkServeKitchenTickets(status = status, station = station) }
                        .onSuccess { actionMsg = "已批量出菜" }
                        .onFailure { actionMsg = it.message ?: "操作失败" }
                    // Reloads the board regardless of outcome; the server acts on the filter
                    // strings, not on the tickets counted for the dialog.
                    reloadBoard()
                }
            }) { Text("确认") }
        },
        dismissButton = { TextButton(onClick = { bulkConfirm = false }) { Text("取消") } },
        title = { Text("批量出菜") },
        text = { Text("将当前筛选下 $servableCount 张送厨单标记为已出菜？") },
    )
}

/**
 * Draws the queue as one lazy list: the summary row always comes first, even for a null payload,
 * then an empty note or one card per job; clicks are only forwarded.
 */
@Composable
private fun PrintQueuePane(
    payload: KitchenPrintQueuePayload?,
    canWrite: Boolean,
    onPrint: (KitchenPrintQueueItem) -> Unit,
    onReprint: (KitchenPrintQueueItem) -> Unit,
    onCancel: (KitchenPrintQueueItem) -> Unit,
) {
    // A null payload or null item list becomes an empty list.
    val jobs = payload?.items.orEmpty()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { PrintQueueSummary(payload?.summary) }
        if (jobs.isEmpty()) item { Text("暂无排队打印任务", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)) }
        // Job ids must be unique, since they are the list keys.
        items(jobs, key = { it.jobId }) { j ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A blank purpose falls back to the document type.
                    Text("${j.stationName} · ${j.purpose.ifBlank { j.docType } }", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    // A blank order number shows as "#" plus the order id, and a blank printer
                    // name falls back to the target.
                    Text("${j.orderNumber.ifBlank { "#" + j.orderId }} · ${j.printerName.ifBlank { j.target } }", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
                    // The if-expression is the right operand of +, so the retry hint is appended
                    // only when canRetry is true.
                    Text("状态：${j.status} · 尝试 ${j.attemptCount} 次" + if (j.canRetry) " · 可重试" else "", style = MaterialTheme.typography.bodySmall)
                    if (j.linesSummary.isNotBlank()) Text(j.linesSummary, style = MaterialTheme.typography.bodyMedium)
                    if (j.lastError.isNotBlank()) Text(j.lastError, style = MaterialTheme.typography.bodySmall)
                    // Each button follows its own job flag, so with write access the row can still
                    // be empty.
                    if (canWrite) Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Print is offered when the job reports canPrint; requeue when it reports canRetry.
                        if (j.canPrint) Button(onClick = { onPrint(j) }) { Text("执行打印") }
                        // Requeue goes through onReprint, which in the screen retries without
                        // force.
                        if (j.canRetry) OutlinedButton(onClick = RetryPrintJobAction(onReprint, j)) { Text("放回队列") }
                        if (j.canCancel) TextButton(onClick = CancelPrintJobAction(onCancel, j)) { Text("取消任务") }
                    }
                }
            }
        }
    }
}

/**
 * Stateless: it shows one ticket and calls onServe or onReprint; reloading is left to the caller.
 */
@Composable
internal fun KitchenTicketCard(ticket: KitchenTicketRecord, canWrite: Boolean, onServe: () -> Unit, onReprint: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // A blank station name falls back to the station code.
                Text(ticket.stationName.ifBlank { ticket.stationCode }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // Known status codes get a label and any other code is shown raw; the highlight
                // colour follows canServe, not the status.
                Text(
                    when (ticket.status) {
                        "served" -> "已出菜"
                        "pending" -> "待出"
                        "printed" -> "已打印"
                        "void" -> "已作废"
                        else -> ticket.status
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = if (ticket.canServe) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                )
            }
            // A blank order number shows as "#" plus the order id.
            Text(ticket.orderNumber.ifBlank { "#" + ticket.orderId }, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f), style = MaterialTheme.typography.bodySmall)
            if (ticket.linesSummary.isNotBlank()) Text(ticket.linesSummary, style = MaterialTheme.typography.bodyMedium)
            if (canWrite) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Serve requires canServe, while reprint is offered for any status, including
                    // void.
                    if (ticket.canServe) Button(onClick = onServe) { Text("出菜") }
                    OutlinedButton(onClick = onReprint) { Text("重打") }
                }
            }
        }
    }
}

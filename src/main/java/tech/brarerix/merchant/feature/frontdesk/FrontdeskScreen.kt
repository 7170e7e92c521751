/*
 * Loads one front desk payload for today and draws it as a scrolling list of sections, each shown
 * only when present. Every refresh goes through load(), which sets loading, clears error, then
 * stores the payload or an error message. load() runs from the reloadToken effect, the live stream
 * hook, the refresh button, the error pane retry and the approval sheet's change callback.
 * payload, loading, error and sheetKind are shared state read by the top bar, the body and the
 * sheet. A chip writes sheetKind to open the sheet, and dismissing the sheet clears it.
 */
package tech.brarerix.merchant.feature.frontdesk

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.models.FrontdeskTodayPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.DashboardInboxApprovalSheet
import tech.brarerix.merchant.feature.dashboard.ErrorPane
import tech.brarerix.merchant.ui.MerchantLiveRefresh
import tech.brarerix.merchant.ui.OrderCompactRow

/**
 * Today's front desk: the handover counts, the inbox (each count opens its approval sheet), the
 * waitlist, the orders starting soon, today's queue and the stage board. It reloads when
 * [reloadToken] changes and when an order changes on the live stream.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FrontdeskScreen(
    api: MerchantConsoleApi,
    snapshot: AccessSnapshot,
    stream: OrderLiveStream,
    reloadToken: Int,
    onOpenDetail: (Int) -> Unit,
    onWaitlist: () -> Unit,
    onResources: () -> Unit,
    onInboxKind: (DashboardInboxKind) -> Unit,
) {
    // Null until the first successful load and never reset to null afterwards, so a later failed
    // reload keeps the old content on screen.
    var payload by remember { mutableStateOf<FrontdeskTodayPayload?>(null) }
    // Starts true so the refresh button stays disabled until the first load finishes; only that
    // button reads it.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // A non-null value opens the approval sheet for that inbox kind.
    var sheetKind by remember { mutableStateOf<DashboardInboxKind?>(null) }
    // Lets click callbacks, which cannot suspend, start load().
    val scope = rememberCoroutineScope()

    // Both outcomes end in the same state reset: loading always drops back to false, and only the
    // matching field is written.
    suspend fun load() {
        loading = true
        error = null
        // Both filters are null, so the whole day is fetched unfiltered.
        runCatching { api.frontdeskToday(search = null, resourceId = null) }
            .onSuccess { payload = it }
            .onFailure { error = it.message ?: "加载失败" }
        loading = false
    }
    // Wraps load() in the remembered scope for the non-suspending callers: buttons, the retry pane
    // and the sheet.
    fun reload() { scope.launch { load() } }

    // Runs on first composition and again whenever reloadToken changes; a change cancels a load
    // still running from the previous key.
    LaunchedEffect(reloadToken) { load() }
    MerchantLiveRefresh(stream, "frontdesk") { load() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("前台 · ${payload?.date.orEmpty()}") },
                actions = {
                    TextButton(onClick = onWaitlist) { Text("候补") }
                    if (snapshot.canManageBookingResources) TextButton(onClick = onResources) { Text("资源") }
                    TextButton(onClick = { reload() }, enabled = !loading) { Text("刷新") }
                },
            )
        },
    ) { pad ->
        val p = payload
        // Order matters: the error pane appears only when nothing has loaded yet, and once a
        // payload exists a later error is not shown in the body.
        when {
            p == null && error == null -> BoxLoading(Modifier.padding(pad))
            // error is non-null here because the previous branch already took the case where both
            // are null.
            p == null -> ErrorPane(error!!, Modifier.padding(pad)) { reload() }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Optional sections are left out entirely when the server sends null, rather than
                // drawn empty.
                p.handoverSummary?.let { item { SummaryRowItem(it) } }
                p.inbox?.let { inbox ->
                    item {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Each triple holds the label, the count and the kind that opens.
                            // weight(1f) splits the row equally among the three chips.
                            listOf(
                                Triple("待确认", inbox.pendingConfirm, DashboardInboxKind.Confirm),
                                Triple("待改期", inbox.pendingReschedule, DashboardInboxKind.Reschedule),
                                Triple("待退款", inbox.pendingRefund, DashboardInboxKind.Refund),
                            ).forEach { (label, count, kind) ->
                                SummaryChip(label, count, Modifier.weight(1f).clickable {
                                    // Opens the local sheet first, then reports the kind to the
                                    // caller.
                                    sheetKind = kind
                                    onInboxKind(kind)
                                })
                            }
                        }
                    }
                }
                p.waitlist?.let { w ->
                    item {
                        // Tapping the card does the same as the waitlist button in the top bar.
                        Card(Modifier.fillMaxWidth().clickable(onClick = onWaitlist)) {
                            Text(
                                "候补 · 待处理 ${w.pending} · 已通知 ${w.notified} · 可转单 ${w.canConvert}",
                                Modifier.padding(14.dp),
                            )
                        }
                    }
                }
                item { Text("即将开始", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold) }
                // When the list is empty the placeholder is the only item, because items() below
                // then adds nothing.
                if (p.startingSoon.isEmpty()) item { Text("暂无即将开始的预约", style = MaterialTheme.typography.bodySmall) }
                // The "soon-" and "queue-" prefixes keep keys unique across the whole LazyColumn.
                // Without them, an order listed in both sections would produce a duplicate key.
                items(p.startingSoon, key = { "soon-${it.orderId}" }) { s ->
                    Card(Modifier.fillMaxWidth().clickable(onClick = OpenSoonItemAction(onOpenDetail, s))) {
                        Column(Modifier.padding(14.dp)) {
                            Text("${s.time.orEmpty()} ${s.contactName.orEmpty()} · ${s.resourceName.orEmpty()}", fontWeight = FontWeight.SemiBold)
                            // listOfNotNull drops missing parts. For example, order number A12,
                            // guestCount 4, minutesUntil null and a status give "A12 · 4人 ·
                            // status".
                            Text(
                                listOfNotNull(
                                    s.orderNumber,
                                    s.guestCount?.let { "${it}人" },
                                    s.minutesUntil?.let { "${it} 分钟后" },
                                    s.statusDisplay,
                                ).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                // A null queue gives an empty list, so the header reads 0 and no rows follow.
                val queue = p.queue?.items.orEmpty()
                item { Text("今日队列 · ${queue.size}", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold) }
                items(queue, key = { "queue-${it.id}" }) { o ->
                    OrderCompactRow(o, Modifier.clickable { onOpenDetail(o.id) })
                }
                // The title and the board are separate lazy items under one null check.
                p.stageBoard?.let { board ->
                    item { SectionTitleItem(board) }
                    item { StageBoardItem(board, onOpenDetail) }
                }
            }
        }
    }

    // Drawn after the Scaffold so it overlays the screen. onChanged reloads so the inbox counts
    // update after an approval.
    sheetKind?.let { kind ->
        DashboardInboxApprovalSheet(
            api = api,
            kind = kind,
            onDismiss = { sheetKind = null },
            onChanged = { reload() },
        )
    }
}

/*
 * Shows a merchant's business reports in five tabs, plus read-only dialogs for reconciliation,
 * accounting buckets and cashier shift detail. ReportsScreen holds all state in remembered
 * holders, and reload fetches from MerchantConsoleApi into them. The effect keyed on tab, period
 * and basis calls reload again whenever one of them changes. The shift tab loads only the shift
 * list; every other tab shares one merchant report and one finance report for the chosen period
 * and basis. Each tab composable reads those payloads, and every list row goes through ReportLine.
 */
package tech.brarerix.merchant.feature.reports

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.CashierShiftSummary
import tech.brarerix.merchant.core.models.FinanceCategoryTreeRow
import tech.brarerix.merchant.core.models.FinanceReceivableRow
import tech.brarerix.merchant.core.models.FinanceReportLedgerRow
import tech.brarerix.merchant.core.models.FinanceResourceRevenueRow
import tech.brarerix.merchant.core.models.ReportUsageModeRow
import tech.brarerix.merchant.core.models.FinanceReportPayload
import tech.brarerix.merchant.core.models.MerchantReportPayload
import tech.brarerix.merchant.core.models.ShiftDetailPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * Each pair is a key and a tab label. A tab's position is its index in the tab row, while the
 * screen branches on the key string, so a new entry needs a matching branch. An index outside the
 * list falls back to "overview".
 */
internal val ReportTabs = listOf(
    "overview" to "概览",
    "payments" to "收款",
    "receivables" to "应收",
    "by_hall" to "按厅",
    "shift" to "交班 Z",
)
/**
 * The first value of each pair is sent to the API as the period, and the second is the chip label.
 * The screen's default "this_month" must appear here for a chip to show as selected.
 */
private val Periods = listOf(
    "today" to "今日", "yesterday" to "昨日", "this_week" to "本周",
    "this_month" to "本月", "last_month" to "上月", "this_quarter" to "本季", "this_year" to "本年",
)
/**
 * Basis values are passed with the period to both report calls; the screen starts on "paid".
 */
private val BasisOptions = listOf("paid" to "收款日", "created" to "下单日", "event" to "活动日")

/**
 * Hosts the report tabs, loading, error handling and the three dialogs over one set of remembered
 * state. Data and dialog flags persist across tab switches, so a tab can briefly show the previous
 * tab's payloads until its own reload finishes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportsScreen(api: MerchantConsoleApi, onBack: () -> Unit) {
    val tab = remember { mutableIntStateOf(0) }
    val period = remember { mutableStateOf("this_month") }
    val basis = remember { mutableStateOf("paid") }
    val report = remember { mutableStateOf<MerchantReportPayload?>(null) }
    val finance = remember { mutableStateOf<FinanceReportPayload?>(null) }
    val shifts = remember { mutableStateOf<List<CashierShiftSummary>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    // Starts true so the first frame shows the spinner before the first load begins.
    val loading = remember { mutableStateOf(true) }
    val showRecon = remember { mutableStateOf(false) }
    val showAcct = remember { mutableStateOf(false) }
    val shiftDetail = remember { mutableStateOf<ShiftDetailPayload?>(null) }
    // Holds the running load so a newer reload can cancel it.
    val loadJob = remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()
    val tabKey = ReportTabs.getOrNull(tab.intValue)?.first ?: "overview"

    // Each call cancels the previous load before launching, so only the newest request is meant to
    // write state. A cancelled suspending call surfaces as an exception inside runCatching, and
    // the isActive checks keep a cancelled job from setting an error, data or the loading flag.
    fun reload() {
        loadJob.value?.cancel()
        loadJob.value = scope.launch {
            loading.value = true
            error.value = null
            runCatching {
                if (tabKey == "shift") {
                    // Only the shift tab takes this branch, and it requests 15 shifts; period and
                    // basis are not used here.
                    shifts.value = api.cashierShifts(15).resolved()
                } else {
                    // If this call fails, control jumps to onFailure and the finance report is not
                    // requested at all.
                    report.value = api.merchantReport(period.value, basis.value)
                    // The finance report is optional; a failure here only leaves it empty.
                    val fin = runCatching { api.financeReport(period.value, basis.value) }.getOrNull()
                    // A failed finance call yields null here, which also clears any earlier
                    // finance data.
                    if (isActive) finance.value = fin
                }
            }.onFailure { if (isActive) error.value = it.message ?: "加载失败" }
            // Reached after both success and failure. A cancelled job leaves loading alone,
            // because the job that replaced it sets its own value.
            if (isActive) loading.value = false
        }
    }

    // Changing the tab, period or basis restarts this effect. reload launches in the screen's
    // scope rather than the effect's, so the load outlives the effect and is cancelled only by the
    // next reload.
    LaunchedEffect(tab.intValue, period.value, basis.value) {
        reload()
    }

    Scaffold(topBar = {
        TopAppBar(title = { Text("经营报表") }, navigationIcon = { TextButton(onClick = onBack) { Text("返回") } }, actions = {
            TextButton(onClick = { reload() }) { Text("刷新") }
        })
    }) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            ScrollableTabRow(selectedTabIndex = tab.intValue, edgePadding = 12.dp) {
                ReportTabs.forEachIndexed { i, (_, label) ->
                    Tab(selected = tab.intValue == i, onClick = { tab.intValue = i }, text = { Text(label) })
                }
            }
            // Period and basis chips are hidden on the shift tab because its load ignores them.
            if (tabKey != "shift") {
                ChipRow(Periods, period.value) { period.value = it }
                ChipRow(BasisOptions, basis.value) { basis.value = it }
            }
            when {
                // The full-screen spinner shows only when no data is held at all. During a later
                // reload the earlier content stays on screen.
                loading.value && report.value == null && finance.value == null && shifts.value.isEmpty() ->
                    BoxLoading(Modifier.fillMaxSize())
                // The error pane replaces content only when no report and no shifts are held. A
                // finance payload alone does not prevent it. Its retry calls reload.
                error.value != null && report.value == null && shifts.value.isEmpty() ->
                    ErrorPane(error.value!!, Modifier.fillMaxSize(), ::reload)
                // Tapping a shift loads its detail; a failed call leaves null, so the dialog
                // simply does not open.
                tabKey == "shift" -> ShiftList(shifts.value) { id ->
                    scope.launch {
                        shiftDetail.value = runCatching { api.cashierShiftDetail(id) }.getOrNull()
                    }
                }
                tabKey == "overview" -> OverviewTab(
                    report.value,
                    finance.value,
                    { showRecon.value = true },
                    { showAcct.value = true },
                )
                // The payments, receivables and by-hall tabs read only the finance payload, so
                // they show empty states when the finance call failed.
                tabKey == "payments" -> PaymentsTab(finance.value)
                tabKey == "receivables" -> ReceivablesTab(finance.value)
                else -> ByHallTab(finance.value)
            }
        }
    }

    if (showRecon.value) {
        // With no finance data every amount reads ¥0 and the status reads unbalanced, since only
        // an explicit true counts as balanced.
        val r = finance.value?.reconciliation
        AlertDialog(
            onDismissRequest = { showRecon.value = false },
            confirmButton = { TextButton(onClick = { showRecon.value = false }) { Text("关闭") } },
            title = { Text("平账对照") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("订单台账 ${money(r?.orderLedgerTotal)}")
                    Text("收款事件 ${money(r?.collectionEventTotal)}")
                    Text("差额 ${money(r?.variance)}")
                    Text(if (r?.isBalanced == true) "已平账" else "未平账")
                }
            },
        )
    }
    if (showAcct.value) {
        // A missing report or bucket list shows the no-data line instead of an empty dialog.
        val buckets = report.value?.accounting?.buckets ?: emptyList()
        AlertDialog(
            onDismissRequest = { showAcct.value = false },
            confirmButton = { TextButton(onClick = { showAcct.value = false }) { Text("关闭") } },
            title = { Text("账目分类") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (buckets.isEmpty()) Text("暂无数据")
                    // Each bucket shows its label, or its code when the label is null.
                    buckets.forEach { b -> Text("${b.label ?: b.code} · ${money(b.amount)}") }
                }
            },
        )
    }
    // The dialog stays open while detail is held; closing it resets the holder to null.
    shiftDetail.value?.let { d ->
        val s = d.shift
        AlertDialog(
            onDismissRequest = { shiftDetail.value = null },
            confirmButton = { TextButton(onClick = { shiftDetail.value = null }) { Text("关闭") } },
            title = { Text("班次 #${s?.id ?: "—"}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("营业日 ${s?.businessDate?.ifBlank { "—" } ?: "—"}")
                    Text("收银员 ${s?.operatorName?.ifBlank { "—" } ?: "—"}")
                    // Prefers the detail's collection total and falls back to the summary's
                    // figure.
                    Text("本班收款 ${money(d.collection?.totalAmount ?: s?.collectionTotal)}")
                    // Tries the detail's cash reconciliation variance first, then the summary's
                    // variance, and shows a dash only when both are null.
                    Text("现金差 ${d.cashReconciliation?.variance?.let { money(it) } ?: s?.cashVariance?.let { money(it) } ?: "—"}")
                    Text("开/关班请在收银台完成")
                }
            },
        )
    }
}

/**
 * Renders one filter chip per pair and marks the chip whose value equals selected; taps report the
 * value, not the label.
 */
@Composable
private fun ChipRow(list: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        list.forEach { (value, label) ->
            FilterChip(selected = selected == value, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
}

/**
 * Prefers the finance usage-mode list. For example, if finance has an empty list and the report
 * has three rows, ifEmpty turns the empty list into null and the three report rows are shown.
 */
@Composable
private fun OverviewTab(r: MerchantReportPayload?, fin: FinanceReportPayload?, onRecon: () -> Unit, onAcct: () -> Unit) {
    val s = r?.summary
    val modes = fin?.byUsageMode?.ifEmpty { null } ?: r?.byUsageMode.orEmpty()
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The date range fallback applies only when periodLabel is blank. A null report or a null
        // label shows a dash.
        item { Text(r?.periodLabel?.ifBlank { "${r?.dateFrom}~${r?.dateTo}" } ?: "—", style = MaterialTheme.typography.titleMedium) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                MetricCard("净营收", money(s?.netRevenue), Modifier.weight(1f))
                MetricCard("总收款", money(s?.totalCollection), Modifier.weight(1f))
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Takes the finance service revenue when present, otherwise the summary's resource
                // revenue.
                MetricCard("设备总收", money(fin?.serviceRevenueTotal ?: s?.resourceRevenue), Modifier.weight(1f))
                MetricCard("审核数", "${s?.reviewCount ?: 0}", Modifier.weight(1f))
            }
        }
        // The month-over-month card appears only when the finance compare block supplies a
        // percentage, and the number is printed as given.
        val growth = fin?.compare?.netRevenueChangePct
        if (growth != null) {
            item {
                Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("环比净营业额", style = MaterialTheme.typography.labelMedium)
                        Text("${growth}%", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    }
                }
            }
        }
        if (modes.isNotEmpty()) {
            item { Text("使用方式", style = MaterialTheme.typography.titleSmall) }
            items(modes.size) { i -> UsageModeRow(modes[i]) }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onRecon) { Text("平账对照") }
                OutlinedButton(onClick = onAcct) { Text("账目分类") }
            }
        }
    }
}

/**
 * Rows are keyed by id, and LazyColumn rejects duplicate keys, so ids must be unique within the
 * ledger.
 */
@Composable
private fun PaymentsTab(fin: FinanceReportPayload?) {
    val rows = fin?.ledger?.rows ?: emptyList()
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (rows.isEmpty()) item { EmptyBar("暂无收款数据") }
        else items(rows.size, key = { rows[it].id }) { i -> LedgerRow(rows[i]) }
    }
}

/**
 * The two totals always render, so the receivables tab never shows an empty-state line; rows are
 * keyed by id.
 */
@Composable
private fun ReceivablesTab(fin: FinanceReportPayload?) {
    val rpt = fin?.receivables
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                MetricCard("未收", money(rpt?.totalBalanceDue), Modifier.weight(1f))
                MetricCard("逾期", money(rpt?.overdueAmount), Modifier.weight(1f))
            }
        }
        val rows = rpt?.rows ?: emptyList()
        items(rows.size, key = { rows[it].id }) { i -> ReceivableRow(rows[i]) }
    }
}

/**
 * Resource rows come first and category tree rows follow in the same column. The empty line shows
 * only when both lists are null or empty.
 */
@Composable
private fun ByHallTab(fin: FinanceReportPayload?) {
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val byRes = fin?.byResource.orEmpty()
        items(byRes.size) { i -> HallResourceRow(byRes[i]) }
        val tree = fin?.byCategoryTree.orEmpty()
        items(tree.size) { i -> CategoryTreeRow(tree[i]) }
        if (fin?.byResource.isNullOrEmpty() && fin?.byCategoryTree.isNullOrEmpty()) {
            item { EmptyBar("暂无设备/分类数据") }
        }
    }
}

/**
 * The read-only header always shows, and shift ids serve as unique row keys.
 */
@Composable
private fun ShiftList(list: List<CashierShiftSummary>, onDetail: (Int) -> Unit) {
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("最近班次（只读）", style = MaterialTheme.typography.titleSmall) }
        if (list.isEmpty()) item { EmptyBar("暂无班次") }
        items(list.size, key = { list[it].id }) { i -> ShiftRow(list[i], onDetail) }
    }
}

/**
 * Shows a small title above a bold value on a primary-container card; the passed modifier lets
 * rows split width by weight.
 */
@Composable
internal fun MetricCard(title: String, value: String, modifier: Modifier = Modifier) {
    Card(modifier, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, style = MaterialTheme.typography.labelMedium)
            Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
    }
}

/**
 * Truncates toward zero and treats null as zero. For example, 12.9 becomes ¥12, -3.7 becomes ¥-3
 * and null becomes ¥0.
 */
internal fun money(v: Double?) = "¥${(v ?: 0.0).toInt()}"

/**
 * Renders a dimmed text line used as each list's empty state.
 */
@Composable
private fun EmptyBar(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), modifier = Modifier.padding(vertical = 12.dp))
}

/** One line of label and amount, the shape every report row here shares. */
@Composable
private fun ReportLine(title: String, detail: String, amount: String, onClick: (() -> Unit)? = null) {
    // With no handler the card is disabled, and the no-op lambda only fills the required
    // parameter.
    Card(onClick = onClick ?: {}, enabled = onClick != null, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleSmall)
                // The detail line is skipped when blank, for example when listOfNotNull drops
                // every part and the join gives an empty string.
                if (detail.isNotBlank()) Text(detail, style = MaterialTheme.typography.bodySmall)
            }
            Text(amount, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Shows the mode's label, or its raw mode when the label is null. A share of 35 gives "12 单 ·
 * 35%"; a null share leaves only the count.
 */
@Composable
private fun UsageModeRow(row: ReportUsageModeRow) =
    ReportLine(row.label ?: row.mode, "${row.orderCount} 单" + (row.sharePct?.let { " · $it%" } ?: ""), money(row.netRevenue))

/**
 * Uses the order number when present, otherwise "#" plus the row id. The detail joins whichever of
 * service, resource, channel and kind are non-null.
 */
@Composable
private fun LedgerRow(row: FinanceReportLedgerRow) =
    ReportLine(
        row.orderNumber ?: "#${row.id}",
        listOfNotNull(row.serviceName, row.resourceName, row.salesChannelLabel, row.orderKindLabel).joinToString(" · "),
        money(row.netRevenue),
    )

/**
 * An overdue row adds "逾期3天" for three days, or "逾期天" when daysOverdue is null. Rows that are not
 * overdue add nothing.
 */
@Composable
private fun ReceivableRow(row: FinanceReceivableRow) =
    ReportLine(
        row.orderNumber ?: "#${row.id}",
        listOfNotNull(row.customerName, row.resourceName, if (row.isOverdue) "逾期${row.daysOverdue ?: ""}天" else null).joinToString(" · "),
        money(row.balanceDue),
    )

/**
 * Floor and category path are optional, but the order count is always shown last.
 */
@Composable
private fun HallResourceRow(row: FinanceResourceRevenueRow) =
    ReportLine(row.name, listOfNotNull(row.floorName, row.categoryPath, "${row.orderCount} 单").joinToString(" · "), money(row.netRevenue))

/**
 * Indents by one full-width space per depth level, so depth 2 gets two. repeat throws on a
 * negative count, so depth must be zero or more.
 */
@Composable
private fun CategoryTreeRow(row: FinanceCategoryTreeRow) =
    ReportLine("　".repeat(row.depth) + (row.name ?: row.path ?: "—"), "${row.orderCount} 单", money(row.netRevenue))

/**
 * The only clickable row type; a tap passes the shift id to onDetail, which loads the detail
 * dialog.
 */
@Composable
private fun ShiftRow(shift: CashierShiftSummary, onDetail: (Int) -> Unit) =
    ReportLine(
        "${shift.businessDate} ${shift.operatorName}",
        listOfNotNull(shift.terminalLabel, shift.status, shift.cashVariance?.let { "差额 ${money(it)}" }).joinToString(" · "),
        money(shift.collectionTotal),
        onClick = { onDetail(shift.id) },
    )

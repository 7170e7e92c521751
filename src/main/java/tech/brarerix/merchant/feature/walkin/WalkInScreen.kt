package tech.brarerix.merchant.feature.walkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosOpenSessionBody
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.models.PosTableQrcodePayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalkInScreen(
    api: MerchantConsoleApi,
    onBack: () -> Unit,
    onOpenDining: (Int) -> Unit = {},
    initialResourceId: Int? = null,
    initialFilter: String? = null,
    showBack: Boolean = true,
) {
    var tables by remember { mutableStateOf<List<PosTableItem>>(emptyList()) }
    var zones by remember { mutableStateOf<List<PosDineInZone>>(emptyList()) }
    var floors by remember { mutableStateOf<List<PosDineInFloor>>(emptyList()) }
    var selectedFloorKey by remember { mutableStateOf("") }
    var selectedZoneKey by remember { mutableStateOf("") }
    // Both the camelCase and snake_case spellings of pending release are accepted. A null or
    // unknown value falls back to All.
    var statusFilter by remember {
        mutableStateOf(
            when (initialFilter) {
                "occupied" -> WalkInStatusFilter.Occupied
                "free" -> WalkInStatusFilter.Free
                "overstay" -> WalkInStatusFilter.Overstay
                "pendingRelease", "pending_release" -> WalkInStatusFilter.PendingRelease
                else -> WalkInStatusFilter.All
            },
        )
    }
    var boardMessage by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var openTarget by remember { mutableStateOf<PosTableItem?>(null) }
    var qrcodeTarget by remember { mutableStateOf<PosTableItem?>(null) }
    var qrcodePayload by remember { mutableStateOf<PosTableQrcodePayload?>(null) }
    var qrcodeLoading by remember { mutableStateOf(false) }
    var showBatchResourceDialog by remember { mutableStateOf(false) }
    // 首次列表加载后对 initialResourceId 只聚焦一次
    var didFocusInitial by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // 首次加载成功后聚焦 initialResourceId 对应的桌（仅一次）：
    // 空闲桌打开开台表单，已占用桌给出提示；不在列表内则忽略。
    fun focusInitialIfNeeded(list: List<PosTableItem>) {
        if (didFocusInitial) return
        val id = initialResourceId ?: return
        val target = list.firstOrNull { t -> t.resourceId == id } ?: return
        // The flag is set only once the table is found. If the first load lacks it, later reloads,
        // such as a manual refresh, still try to focus it.
        didFocusInitial = true
        // This is the same free rule the status filter uses: a table is free only when it is not
        // marked occupied and has no order. An order alone makes it occupied.
        if (target.posStatus != "occupied" && target.orderId == null) {
            openTarget = target
            return
        }
        // 已占用：给出提示
        message = "${target.name ?: "桌台"} 已开台 · ${target.orderNumber ?: ""}".trimEnd(' ', '·')
    }

    fun reload() {
        scope.launch {
            loading = true
            error = null
            runCatching { api.posTables() }
                .onSuccess {
                    tables = it.tables
                    zones = it.zones
                    floors = it.floors
                    // After a refresh, a selected floor that the server no longer returns is
                    // cleared, so the board never filters on a stale key.
                    if (selectedFloorKey.isNotEmpty() && floors.none { floor -> floor.floorKey == selectedFloorKey }) {
                        selectedFloorKey = ""
                    }
                    // This runs after the floor check above, so a zone is validated against the
                    // floor key as it stands after a possible reset. Swapping the two checks would
                    // keep a zone that belongs to a floor that no longer exists.
                    if (
                        selectedZoneKey.isNotEmpty() &&
                        walkInZonesForFloor(it.zones, selectedFloorKey).none { zone -> zone.zoneKey == selectedZoneKey }
                    ) {
                        selectedZoneKey = ""
                    }
                    boardMessage = it.message
                    focusInitialIfNeeded(it.tables)
                }
                .onFailure { error = it.message ?: "加载失败" }
            loading = false
        }
    }
    LaunchedEffect(Unit) { reload() }

    val showFloorTabs = shouldShowWalkInFloorTabs(floors)
    val scopedZones = remember(zones, selectedFloorKey) { walkInZonesForFloor(zones, selectedFloorKey) }
    val showZoneTabs = shouldShowWalkInZoneTabs(scopedZones)
    val scopedTables = remember(tables, selectedFloorKey, selectedZoneKey) {
        filterWalkInTables(tables, selectedFloorKey, selectedZoneKey)
    }
    // The summary counts follow the floor and zone scope but ignore the status filter, so picking
    // a filter does not change the numbers.
    val pendingReleaseCount = remember(scopedTables) { scopedTables.count { it.releaseStatus == "pending_release" } }
    val overstayCount = remember(scopedTables) { scopedTables.count { it.overstay == true } }
    val visibleTables = remember(scopedTables, statusFilter) {
        when (statusFilter) {
            WalkInStatusFilter.All -> scopedTables
            // Free and Occupied are exact complements, so every table falls into one of them. Keep
            // them in step with the check in focusInitialIfNeeded.
            WalkInStatusFilter.Free -> scopedTables.filter { it.posStatus != "occupied" && it.orderId == null }
            WalkInStatusFilter.Occupied -> scopedTables.filter { it.posStatus == "occupied" || it.orderId != null }
            WalkInStatusFilter.Overstay -> scopedTables.filter { it.overstay == true }
            WalkInStatusFilter.PendingRelease -> scopedTables.filter { it.releaseStatus == "pending_release" }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    if (showBack) {
                        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
                    }
                },
                actions = {
                    IconButton(onClick = { showBatchResourceDialog = true }) { Icon(Icons.Default.AddCircle, "桌位管理") }
                    IconButton(onClick = { reload() }) { Icon(Icons.Default.Refresh, "刷新") }
                },
            )
        },
    ) { pad ->
        if (loading && tables.isEmpty() && error == null) {
            BoxLoading(Modifier.padding(pad))
        } else if (error != null && tables.isEmpty()) {
            ErrorPane(error!!, Modifier.padding(pad)) { reload() }
        } else if (tables.isEmpty()) {
            // With nothing to show, the retry action opens batch creation rather than reloading.
            ErrorPane(boardMessage ?: "暂无桌台，可点右上角批量建台", Modifier.padding(pad), onRetry = { showBatchResourceDialog = true })
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                boardMessage?.let { item { MessageBanner(it) } }
                message?.let { item { MessageBanner(it) } }
                if (showFloorTabs) {
                    item {
                        FloorTabs(
                            floors = floors,
                            tables = tables,
                            selectedFloorKey = selectedFloorKey,
                            selectedZoneKey = selectedZoneKey,
                            onFloorKeyChange = {
                                selectedFloorKey = it
                                selectedZoneKey = ""
                            },
                            onZoneKeyChange = { selectedZoneKey = it },
                        )
                    }
                }
                if (showZoneTabs) {
                    item {
                        ZoneTabs(
                            zones = scopedZones,
                            tables = tables,
                            selectedFloorKey = selectedFloorKey,
                            selectedZoneKey = selectedZoneKey,
                            onZoneKeyChange = { selectedZoneKey = it },
                        )
                    }
                }
                item { SummaryRow(overstay = overstayCount, pending = pendingReleaseCount) }
                item { StatusFilterRow(statusFilter) { statusFilter = it } }
                if (visibleTables.isEmpty()) {
                    item { Text("当前筛选下暂无桌台") }
                } else {
                    // Compose requires lazy item keys to be unique, so resourceId must not repeat
                    // within the list.
                    items(visibleTables, key = { it.resourceId }) { t ->
                        WalkInTableCard(
                            t = t,
                            scope = scope,
                            api = api,
                            onShowQrcode = { target ->
                                qrcodeTarget = target
                                qrcodeLoading = true
                                qrcodePayload = null
                                error = null
                                scope.launch {
                                    runCatching { api.generatePosTableQrcode(target.resourceId) }
                                        .onSuccess { qr -> qrcodePayload = qr }
                                        .onFailure { ex -> error = ex.message ?: "生成桌码失败" }
                                    // This is reset on success and on failure alike, so the dialog
                                    // never stays stuck on "generating".
                                    qrcodeLoading = false
                                }
                            },
                            onOpenTable = { target -> if (target.pendingActionEnabled && target.orderId != null) onOpenDining(target.orderId) else openTarget = target },
                            onCleanDone = { message = "已转成空闲可入座"; reload() },
                            onError = { error = toWalkInFriendlyError(it) },
                        )
                    }
                }
            }
        }
    }

    // 开台表单弹窗：人数 + 联系方式
    openTarget?.let { target ->
        var guests by remember(target.resourceId) { mutableStateOf("2") }
        var contact by remember(target.resourceId) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { openTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // 人数非法时按 2 处理，至少 1 人；联系方式为空则不传
                        val count = guests.toIntOrNull()?.coerceAtLeast(1) ?: 2
                        runCatching {
                            api.openPosSession(
                                PosOpenSessionBody(
                                    resourceId = target.resourceId,
                                    guestCount = count,
                                    contactPhone = contact.ifBlank { null },
                                ),
                            )
                        }.onSuccess {
                            // The dialog closes only on success. On failure it stays open with the
                            // input intact, so the user can retry.
                            openTarget = null
                            message = "开台成功"
                            error = null
                            // Reloading after opening a table lets the card pick up its new order
                            // and status.
                            reload()
                        }.onFailure {
                            error = toWalkInFriendlyError(it)
                        }
                    }
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { openTarget = null }) { Text("取消") } },
            title = { Text("开台 · ${target.name ?: target.resourceId}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = guests,
                        onValueChange = { guests = it.filter { c -> c.isDigit() } },
                        label = { Text("人数") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = contact,
                        onValueChange = { contact = it },
                        label = { Text("联系方式（手机号 / 房号 / 车牌）") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
        )
    }

    // A successful batch action reloads the board so new tables appear.
    if (showBatchResourceDialog) {
        ResourceBatchDialog(
            api = api,
            onDismiss = { showBatchResourceDialog = false },
        ) { reload() }
    }

    qrcodeTarget?.let { target ->
        AlertDialog(
            onDismissRequest = { qrcodeTarget = null },
            confirmButton = { TextButton(onClick = { qrcodeTarget = null }) { Text("关闭") } },
            title = { Text("桌码 · ${target.name ?: target.resourceId}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    when {
                        qrcodeLoading -> Text("生成中…")
                        qrcodePayload?.imageBase64.isNullOrBlank() -> Text("暂无桌码图片")
                        else -> {
                            val data = qrcodePayload?.imageBase64.orEmpty()
                            AsyncImage(
                                model = if (data.startsWith("data:")) data else "data:image/jpeg;base64,$data",
                                contentDescription = "桌码",
                                modifier = Modifier.size(220.dp),
                                contentScale = ContentScale.Fit,
                            )
                            qrcodePayload?.scene?.takeIf { it.isNotBlank() }?.let {
                                Text("场景值 $it", style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            },
        )
    }
}

/*
 * Shows the walk-in table board: it loads tables, zones and floors through reload, narrows them by
 * floor, then zone, then status, and offers dialogs to open a table session, view a table QR code
 * or manage tables in batches. Each piece of state lives in a remembered MutableState. The holder
 * objects themselves, not just their values, are handed to scope.reload and ItemContent so that
 * those functions can write results back into this screen. Derived lists are recomputed through
 * remember keys, so they change only when their inputs change.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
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

/**
 * initialFilter picks the starting status tab, initialResourceId and onOpenDining are passed on to
 * reload and the list rows, and showBack only controls whether the back arrow is drawn.
 */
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
    // Each value is kept as a named holder plus a delegated read, because reload and ItemContent
    // take the holders and assign into them, while this function reads the delegated values.
    val tablesState = remember { mutableStateOf<List<PosTableItem>>(emptyList()) }
    val tables by tablesState
    val zonesState = remember { mutableStateOf<List<PosDineInZone>>(emptyList()) }
    val zones by zonesState
    val floorsState = remember { mutableStateOf<List<PosDineInFloor>>(emptyList()) }
    val floors by floorsState
    val selectedFloorKeyState = remember { mutableStateOf("") }
    var selectedFloorKey by selectedFloorKeyState
    val selectedZoneKeyState = remember { mutableStateOf("") }
    var selectedZoneKey by selectedZoneKeyState
    // remember has no key here, so initialFilter is read only on first composition. Both
    // "pendingRelease" and "pending_release" map to PendingRelease, and null or any other string
    // gives All.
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
    val boardMessageState = remember { mutableStateOf<String?>(null) }
    val boardMessage by boardMessageState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    // Loading starts as true so the first frame shows the spinner before the LaunchedEffect has
    // run reload.
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState
    val openTargetState = remember { mutableStateOf<PosTableItem?>(null) }
    var openTarget by openTargetState
    val qrcodeTargetState = remember { mutableStateOf<PosTableItem?>(null) }
    var qrcodeTarget by qrcodeTargetState
    val qrcodePayloadState = remember { mutableStateOf<PosTableQrcodePayload?>(null) }
    val qrcodePayload by qrcodePayloadState
    val qrcodeLoadingState = remember { mutableStateOf(false) }
    val qrcodeLoading by qrcodeLoadingState
    var showBatchResourceDialog by remember { mutableStateOf(false) }
    // 首次列表加载后对 initialResourceId 只聚焦一次
    val didFocusInitialState = remember { mutableStateOf(false) }
    // Coroutines launched from this scope are tied to the screen's composition.
    val scope = rememberCoroutineScope()

    // Every refresh path goes through this wrapper: first entry, the refresh icon, the error
    // retry, a successful table open and the batch dialog callback.
    fun reload() {
        scope.reload(
            loadingState, errorState, api, tablesState, zonesState, floorsState, selectedFloorKeyState,
            selectedZoneKeyState, boardMessageState, initialResourceId, didFocusInitialState, openTargetState, messageState,
        )
    }
    // The Unit key means this runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    val showFloorTabs = shouldShowWalkInFloorTabs(floors)
    // This is recomputed only when zones or the selected floor change, and it drives whether the
    // zone tabs row is shown.
    val scopedZones = remember(zones, selectedFloorKey) { walkInZonesForFloor(zones, selectedFloorKey) }
    val showZoneTabs = shouldShowWalkInZoneTabs(scopedZones)
    // The status filter is applied later, on top of this floor and zone result.
    val scopedTables = remember(tables, selectedFloorKey, selectedZoneKey) {
        filterWalkInTables(tables, selectedFloorKey, selectedZoneKey)
    }
    // Both counts come from scopedTables, not visibleTables, so the summary numbers stay the same
    // while the user switches status tabs.
    val pendingReleaseCount = remember(scopedTables) { scopedTables.count { it.releaseStatus == "pending_release" } }
    val overstayCount = remember(scopedTables) { scopedTables.count { it.overstay == true } }
    // Free and Occupied are exact complements: a table counts as occupied if posStatus is
    // "occupied" or it has an orderId. For example, posStatus "free" with orderId 42 lands under
    // Occupied. Overstay uses == true, so a null overstay counts as not overstaying.
    val visibleTables = remember(scopedTables, statusFilter) {
        when (statusFilter) {
            WalkInStatusFilter.All -> scopedTables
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
            // On an empty board, the retry action opens the batch dialog instead of reloading.
            ErrorPane(boardMessage ?: "暂无桌台，可点右上角批量建台", Modifier.padding(pad), onRetry = { showBatchResourceDialog = true })
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each non-null message becomes its own banner item above the tabs.
                boardMessage?.let { item { MessageBanner(it) } }
                message?.let { item { MessageBanner(it) } }
                // Choosing a floor also resets the zone key, so a zone picked on the previous
                // floor does not stay selected.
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
                        // The tabs get only the zones scoped to the selected floor, but the full
                        // table list.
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
                    // Rows are keyed by resourceId so each row's state follows its table when
                    // filters reorder the list. LazyColumn requires keys to be unique, so two
                    // tables sharing a resourceId would fail here. ItemContent returns a lambda,
                    // which is then called with the item scope and row index.
                    items(visibleTables.size, key = { visibleTables[it].resourceId }) { i ->
                        ItemContent(
                            visibleTables, scope, api, onOpenDining, initialResourceId, qrcodeTargetState, qrcodePayloadState,
                            qrcodeLoadingState, messageState, openTargetState, loadingState, errorState, tablesState, zonesState,
                            floorsState, selectedFloorKeyState, selectedZoneKeyState, boardMessageState, didFocusInitialState,
                        )(this, i)
                    }
                }
            }
        }
    }

    // 开台表单弹窗：人数 + 联系方式
    openTarget?.let { target ->
        var guests by remember(target.resourceId) { mutableStateOf("2") }
        // All three form values are remembered per resourceId, so opening the dialog for another
        // table starts a fresh form with guests set to "2".
        var contact by remember(target.resourceId) { mutableStateOf("") }
        var openError by remember(target.resourceId) { mutableStateOf<String?>(null) }
        AlertDialog(
            onDismissRequest = { openTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // 人数非法时按 2 处理，至少 1 人；联系方式为空则不传
                        val count = guests.toIntOrNull()?.coerceAtLeast(1) ?: 2
                        // Because the guests field keeps digits only, toIntOrNull returns null
                        // only for an empty or overflowing value. So "" gives 2, "0" gives 1, "5"
                        // gives 5 and "99999999999" gives 2.
                        runCatching {
                            api.openPosSession(
                                PosOpenSessionBody(
                                    resourceId = target.resourceId,
                                    guestCount = count,
                                    contactPhone = contact.ifBlank { null },
                                ),
                            )
                        }.onSuccess {
                            // On success the dialog closes, a success banner is set, any screen
                            // error is cleared, and the board reloads so the table's new status
                            // shows.
                            openTarget = null
                            message = "开台成功"
                            error = null
                            reload()
                        }.onFailure {
                            // On failure the dialog stays open, and the same friendly message goes
                            // both to the screen error and to the dialog's own error line.
                            error = toWalkInFriendlyError(it)
                            openError = error
                        }
                    }
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { openTarget = null }) { Text("取消") } },
            title = { Text("开台 · ${target.name ?: target.resourceId}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Non-digit characters are dropped as they are typed.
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
                    // Shows the last open failure for this table inside the dialog.
                    openError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
        )
    }

    // The trailing lambda passed to the dialog is reload, so whatever the dialog reports back
    // refreshes the board.
    if (showBatchResourceDialog) {
        ResourceBatchDialog(
            api = api,
            onDismiss = { showBatchResourceDialog = false },
        ) { reload() }
    }

    // In this file qrcodeTarget is only ever cleared. It, the payload and the loading flag are set
    // through the holders passed to ItemContent.
    qrcodeTarget?.let { target ->
        AlertDialog(
            onDismissRequest = { qrcodeTarget = null },
            confirmButton = { TextButton(onClick = { qrcodeTarget = null }) { Text("关闭") } },
            title = { Text("桌码 · ${target.name ?: target.resourceId}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Loading is checked first, then a null or blank image. Only then is the
                    // picture drawn.
                    when {
                        qrcodeLoading -> Text("生成中…")
                        qrcodePayload?.imageBase64.isNullOrBlank() -> Text("暂无桌码图片")
                        else -> {
                            val data = qrcodePayload?.imageBase64.orEmpty()
                            // A value that already starts with "data:" is used as is. Anything
                            // else is wrapped as a base64 JPEG data URI.
                            AsyncImage(
                                model = if (data.startsWith("data:")) data else "data:image/jpeg;base64,$data",
                                contentDescription = "桌码",
                                modifier = Modifier.size(220.dp),
                                contentScale = ContentScale.Fit,
                            )
                            // The scene line appears only when the payload carries a non-blank
                            // scene.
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

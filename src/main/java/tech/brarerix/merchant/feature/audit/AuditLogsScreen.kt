/*
 * Shows a paged list of audit log entries fetched from the merchant console API, with refresh and
 * load-more controls. Four pieces of remembered state (logs, total, error, loading) are written by
 * the local reload and loadMore coroutines and read by the Scaffold body to pick what to draw. A
 * launched effect starts the first reload. After that the user drives further requests with the
 * refresh button and the load-more button.
 */
package tech.brarerix.merchant.feature.audit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.AuditLogItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.ui.MerchantPalette
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuditLogsScreen(api: MerchantConsoleApi, onBack: () -> Unit) {
    // Reload replaces this list rather than clearing it first, so entries stay on screen while a
    // refresh runs.
    var logs by remember { mutableStateOf<List<AuditLogItem>>(emptyList()) }
    // Count reported by the server; the load-more button appears only while it exceeds logs.size.
    var total by remember { mutableStateOf(0) }
    var error by remember { mutableStateOf<String?>(null) }
    // Starts true so the first frame shows the spinner before the launched effect has run.
    var loading by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()

    // Fetches the first page and replaces the whole list. Error is reset first so that, with no
    // entries, the body shows the spinner and not an old error pane. On failure the previous
    // entries are kept.
    fun reload() {
        scope.launch {
            loading = true
            error = null
            runCatching { api.auditLogs() }.onSuccess {
                logs = it.logs
                total = it.total
            }.onFailure {
                // Falls back to a fixed message when the exception carries none.
                error = it.message ?: "加载失败"
            }
            // Reset after either outcome, which re-enables both buttons.
            loading = false
        }
    }

    // Appends the next page after the entries already listed.
    fun loadMore() {
        scope.launch {
            loading = true
            // The offset is the number already held: with 20 listed, the request starts at 20.
            runCatching { api.auditLogs(offset = logs.size) }.onSuccess {
                // Drops entries whose id is already listed, for example when a page overlaps the
                // previous one. The LazyColumn keys rows by id, and Compose rejects duplicate
                // keys.
                logs = logs + it.logs.filter { new -> logs.none { it.id == new.id } }
                total = it.total
            }.onFailure {
                error = it.message ?: "加载失败"
            }
            loading = false
        }
    }

    // A Unit key runs this once each time the screen enters composition.
    LaunchedEffect(Unit) {
        reload()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                title = {
                    Column {
                        Text("操作日志", color = MerchantPalette.Ink)
                        Text(
                            "检查登录、设备、订单、结算和 AX 路由操作。",
                            color = MerchantPalette.Muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Rounded.ArrowBack, contentDescription = "返回", tint = MerchantPalette.Ink)
                    }
                },
                actions = {
                    IconButton(onClick = { reload() }, enabled = !loading) {
                        Icon(Icons.Rounded.Refresh, contentDescription = "刷新", tint = MerchantPalette.Ink)
                    }
                },
            )
        },
    ) { padding ->
        when {
            // The branches are checked in order. Once entries exist, the list stays visible during
            // later loads, and errors do not replace it.
            loading && logs.isEmpty() && error == null -> BoxLoading(Modifier.padding(padding))
            // The !! is needed because a delegated var cannot be smart-cast after the null check.
            error != null && logs.isEmpty() -> ErrorPane(error!!, Modifier.padding(padding), onRetry = { reload() })
            // A successful empty result reuses the error pane to show a message with a retry
            // action.
            logs.isEmpty() -> ErrorPane("暂无操作日志", Modifier.padding(padding), onRetry = { reload() })
            else -> {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    item {
                        AuditLogsSummary(total)
                    }
                    items(logs, key = { it.id }) {
                        AuditLogRow(it)
                    }
                    // For example, with 20 loaded of 45 the button shows; at 45 of 45 it
                    // disappears.
                    if (logs.size < total) {
                        item {
                            TextButton(onClick = { loadMore() }, enabled = !loading) { Text("加载更多") }
                        }
                    }
                }
            }
        }
    }
}

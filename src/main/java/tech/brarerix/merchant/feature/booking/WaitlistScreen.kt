/*
 * Shows the waitlist and, for accounts with the "booking.write" permission, edits an entry's
 * status and note in a dialog or converts an entry into an order. A local reload function is the
 * shared fetch path, run on first composition, from the refresh action, from the error pane and
 * after each successful edit or conversion. Results of edits and conversions go to a message line
 * at the top of the list, while a load error replaces the list only when nothing is loaded.
 * Opening the converted order goes through state and an effect instead of being called from the
 * coroutine.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.WaitlistEntry
import tech.brarerix.merchant.core.models.WaitlistPatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/** The statuses a merchant may set on an entry, with their labels. */
private val WAITLIST_STATUSES = listOf("pending" to "待处理", "notified" to "已通知", "cancelled" to "已取消")

/**
 * The waitlist: each entry with its contact, wish and status. With booking write access an entry's
 * status and note can be edited, and an entry the server allows is converted into an order, which
 * then opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WaitlistScreen(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    onBack: () -> Unit,
    onOpenOrder: (Int) -> Unit,
) {
    // Holds the last successful fetch; a failed reload leaves it unchanged.
    var items by remember { mutableStateOf<List<WaitlistEntry>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    // The entry whose edit dialog is open; null means no dialog.
    var editing by remember { mutableStateOf<WaitlistEntry?>(null) }
    // A converted entry's order opens from the composition, on the main thread.
    var openOrderId by remember { mutableStateOf<Int?>(null) }
    // Keyed on openOrderId: setting an id restarts the effect, which clears it before calling
    // onOpenOrder, so each conversion opens its order once and the reset to null opens nothing.
    LaunchedEffect(openOrderId) { openOrderId?.let { openOrderId = null; onOpenOrder(it) } }
    // Read on each composition; without it the edit and convert buttons are not shown.
    val canWrite = access.hasPermission("booking.write")
    val scope = rememberCoroutineScope()

    // Each call launches a new coroutine and returns at once, so two quick reloads can overlap and
    // whichever finishes last sets the list.
    fun reload() {
        scope.launch {
            loading = true
            error = null
            runCatching { api.waitlist() }
                .onSuccess { items = it.items }
                .onFailure { error = it.message ?: "加载失败" }
            // Cleared either way, which enables the refresh action again.
            loading = false
        }
    }
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("候补名单") },
                navigationIcon = { TextButton(onClick = onBack) { Text("返回") } },
                actions = { TextButton(onClick = { reload() }, enabled = !loading) { Text("刷新") } },
            )
        },
    ) { pad ->
        when {
            // Full-screen spinner only while nothing is loaded.
            loading && items.isEmpty() -> BoxLoading(Modifier.padding(pad))
            // The error pane replaces the list only when it is empty; its retry runs reload.
            error != null && items.isEmpty() -> ErrorPane(error!!, Modifier.padding(pad)) { reload() }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The message stays at the top until a later action replaces it.
                message?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
                if (items.isEmpty()) item { Text("暂无候补") }
                items(items, key = { it.id }) { e ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // A missing name shows a fallback label and a missing phone shows
                            // nothing.
                            Text("${e.contactName ?: "客人"} · ${e.contactPhone.orEmpty()}", fontWeight = FontWeight.SemiBold)
                            // Null parts are dropped, and the status label falls back to the raw
                            // status code.
                            Text(
                                listOfNotNull(e.preferredWhenLabel, e.resourceName, e.statusDisplay ?: e.status).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // Blank notes are not shown.
                            e.note?.takeIf { it.isNotBlank() }?.let { Text("备注：$it", style = MaterialTheme.typography.bodySmall) }
                            if (canWrite) {
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    TextButton(onClick = { editing = e }) { Text("编辑") }
                                    // Offered only when the server marks the entry convertible;
                                    // null counts as not convertible.
                                    if (e.canConvert == true) {
                                        TextButton(onClick = {
                                            scope.launch {
                                                runCatching { api.convertWaitlist(e.id) }
                                                    .onSuccess { r ->
                                                        message = "已转为订单 ${r.orderNumber.orEmpty()}".trim()
                                                        // reload only launches, so openOrderId is set and
                                                        // the order opens without waiting for the refreshed
                                                        // list.
                                                        reload()
                                                        openOrderId = r.orderId
                                                    }
                                                    .onFailure { message = it.message ?: "转单失败" }
                                            }
                                        }) { Text("转订单") }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The edit dialog is composed only while an entry is being edited.
    editing?.let { e ->
        var status by remember(e.id) { mutableStateOf(e.status ?: "pending") }
        // Both fields are remembered per entry id, so editing another entry starts from that
        // entry's values; an entry with no status starts as "pending".
        var note by remember(e.id) { mutableStateOf(e.note.orEmpty()) }
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text("编辑候补 · ${e.contactName.orEmpty()}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // One chip for each settable status; an entry whose status is none of
                        // these shows no chip selected, and that status is sent back unchanged
                        // unless a chip is picked.
                        WAITLIST_STATUSES.forEach { (code, label) ->
                            FilterChip(selected = status == code, onClick = { status = code }, label = { Text(label) })
                        }
                    }
                    OutlinedTextField(note, { note = it }, label = { Text("备注") }, modifier = Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // Status and note are sent together, the note as merchantNote, even when
                        // neither changed.
                        runCatching { api.updateWaitlistEntry(e.id, WaitlistPatchBody(status = status, merchantNote = note)) }
                            .onSuccess {
                                // The dialog closes only on success; on failure it stays open and
                                // the error appears as the message in the list behind it.
                                editing = null
                                message = "已保存"
                                reload()
                            }
                            .onFailure { message = it.message ?: "保存失败" }
                    }
                }) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { editing = null }) { Text("取消") } },
        )
    }
}

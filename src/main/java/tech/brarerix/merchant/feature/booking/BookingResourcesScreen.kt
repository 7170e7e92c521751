/*
 * Shows the merchant's bookable resources in a list and, once one is selected, a dialog with that
 * resource's slots for today. All state lives in remembered values inside the screen composable.
 * reload() fetches the resources on the composition's coroutine scope; it runs once on first
 * composition, from the refresh action and from the retry button. Each list row is drawn by
 * BookingResourceItemContent, which receives the selected, slotsLoading and slots states, and the
 * dialog is shown whenever selected is non-null. A permission summary built from the access
 * snapshot heads the list.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.BookableResourceItem
import tech.brarerix.merchant.core.models.BookingSlotItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookingResourcesScreen(
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    onBack: () -> Unit,
) {
    val resources = remember { mutableStateOf<List<BookableResourceItem>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf<BookableResourceItem?>(null) }
    val slots = remember { mutableStateOf<List<BookingSlotItem>>(emptyList()) }
    val slotsLoading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Set once when the screen first composes, in ISO form such as 2024-05-01 from
    // LocalDate.toString, and not recomputed on later recompositions or reloads.
    val date = remember { LocalDate.now().toString() }

    // Each call launches its own coroutine without waiting for or cancelling earlier ones, so
    // overlapping reloads each write their own result.
    fun reload() {
        scope.launch {
            loading.value = true
            error.value = null
            // A failure leaves the previous resource list in place, so the error view appears only
            // while the list is still empty.
            runCatching { api.bookableResources(false) }
                .onSuccess { resources.value = it.resources }
                .onFailure { error.value = it.message ?: "加载失败" }
            // Cleared after both success and failure, which re-enables the refresh action.
            loading.value = false
        }
    }

    // The Unit key runs this once when the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        reload()
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("预约·可预订") },
                navigationIcon = { TextButton(onClick = onBack) { Text("返回") } },
                actions = { RefreshAction(loading = loading.value, onRefresh = { reload() }) },
            )
        },
    ) { padding ->
        when {
            // Branch order matters: the spinner shows only when there is nothing yet to display.
            // During a refresh with, say, five resources already loaded, the list stays visible.
            loading.value && resources.value.isEmpty() -> BoxLoading(modifier = Modifier.padding(padding))
            // An error with resources already loaded falls through to the list, and the message is
            // then not displayed.
            error.value != null && resources.value.isEmpty() ->
                Column(modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp)) {
                    Text(error.value ?: "加载失败", color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { reload() }) { Text("重试") }
                }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item {
                    // Recomputed each time this header item composes, so the summary follows the
                    // snapshot's current answers.
                    val perms = access.permissions()
                    Text(
                        reservationPermissionSummary(perms),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Keys must be unique within the list, so two resources sharing an id would break
                // the lazy list. A tap on a card loads that resource's slots of today.
                val list = resources.value
                items(list.size, key = { list[it].id }) { i ->
                    BookingResourceItemContent(i, list, scope, api, date, selected, slotsLoading, slots)
                }
            }
        }
    }

    // Copied to a local so the null check smart-casts for the dialog body.
    val resource = selected.value
    if (resource != null) {
        // Dismissing and the close button both clear the selection, which is the only thing that
        // hides the dialog.
        AlertDialog(
            onDismissRequest = { selected.value = null },
            confirmButton = { TextButton(onClick = { selected.value = null }) { Text("关闭") } },
            title = { Text("${resource.name} · 今日时段") },
            text = {
                if (slotsLoading.value) {
                    Text("加载中…")
                } else if (slots.value.isEmpty()) {
                    Text("今日暂无时段或不可约")
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Shows at most 20 slots; with 30 slots only the first 20 appear and the
                        // rest are silently left out.
                        slots.value.take(20).forEach { s ->
                            Text(
                                "${s.startTime}–${s.endTime}  ${s.status}" +
                                    (s.remaining?.let { " · 余$it" } ?: ""),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            },
        )
    }
}

@Composable
private fun RefreshAction(loading: Boolean, onRefresh: () -> Unit) {
    // Disabled while loading, so this button cannot start a second reload during one; the retry
    // button has no such guard.
    TextButton(onClick = onRefresh, enabled = !loading) { Text("刷新") }
}

/** The booking permissions of this member, in the order the summary names them. */
internal fun AccessSnapshot.permissions(): Set<String> =
    listOf("booking.read", "booking.write", "order.read").filterTo(LinkedHashSet()) { hasPermission(it) }

/**
 * The write check comes first so it outranks read: a set holding both booking.read and
 * booking.write gives the receive message, and a set with only order.read gives none.
 */
internal fun reservationPermissionSummary(perms: Set<String>): String = when {
    "booking.write" in perms -> "预约权限：可查看、可接待"
    "booking.read" in perms -> "预约权限：仅查看"
    else -> "预约权限：无"
}

package tech.brarerix.merchant.feature.notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MerchantNotificationItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

/**
 * The notification list. Tapping an unread one marks it read; one that points at an order also
 * opens it through onDetail. "Mark all read" is offered while any is unread.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(api: MerchantConsoleApi, onBack: () -> Unit, onDetail: (Int) -> Unit) {
    val scope = rememberCoroutineScope()
    var items by remember { mutableStateOf<List<MerchantNotificationItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    suspend fun reload() {
        loading = true
        error = null
        runCatching { api.notifications() }
            .onSuccess { items = it }
            .onFailure { error = it.message ?: "加载失败" }
        loading = false
    }

    fun open(item: MerchantNotificationItem) {
        scope.launch {
            if (item.isRead != true) {
                runCatching { api.markNotificationRead(item.id) }
                    .onSuccess { reload() }
                    .onFailure { error = it.message ?: "操作失败" }
            }
            item.objectId?.let(onDetail)
        }
    }

    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.notifications_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                actions = {
                    TextButton(
                        onClick = {
                            scope.launch {
                                runCatching { api.markAllNotificationsRead() }
                                    .onSuccess { reload() }
                                    .onFailure { error = it.message ?: "操作失败" }
                            }
                        },
                        enabled = items.any { it.isRead != true },
                    ) { Text(stringResource(R.string.notifications_mark_all_read)) }
                },
            )
        },
    ) { pad ->
        when {
            loading && items.isEmpty() -> BoxLoading(Modifier.padding(pad))
            error != null && items.isEmpty() -> ErrorPane(error!!, Modifier.padding(pad)) { scope.launch { reload() } }
            items.isEmpty() -> Column(
                modifier = Modifier.fillMaxSize().padding(pad).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(R.string.notifications_empty_title), style = MaterialTheme.typography.titleMedium)
                Text(
                    stringResource(R.string.notifications_empty_message),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                )
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(pad),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                error?.let { message ->
                    item { Text(message, color = MaterialTheme.colorScheme.error) }
                }
                items(items, key = { it.id }) { item -> NotificationRow(item) { open(item) } }
            }
        }
    }
}

@Composable
private fun NotificationRow(item: MerchantNotificationItem, onClick: () -> Unit) {
    val unread = item.isRead != true
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                item.title,
                fontWeight = if (unread) FontWeight.Bold else FontWeight.Normal,
                color = if (unread) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
            )
            if (item.message.isNotBlank()) Text(item.message, style = MaterialTheme.typography.bodyMedium)
            val meta = listOfNotNull(item.typeDisplay, item.timeAgo).joinToString(" · ")
            if (meta.isNotBlank()) {
                Text(
                    meta,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                )
            }
        }
    }
}

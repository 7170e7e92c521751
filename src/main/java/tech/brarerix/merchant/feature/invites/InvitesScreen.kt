/*
 * Shows a merchant's invite codes and lets the user refresh the list, create a code, view a code's
 * QR image or revoke it, all through MerchantConsoleApi. Each piece of screen state sits in a
 * remembered MutableState inside InvitesScreen. Network calls run in the screen's coroutine scope
 * and write their results back into those holders, which recomposes the UI. reload fills the list
 * and drives the loading and error flags. A successful create triggers reload, and a successful QR
 * fetch fills qrInvite before opening the QR dialog.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.InviteCreateBody
import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.models.InviteQRResponse
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InvitesScreen(
    api: MerchantConsoleApi,
    onBack: () -> Unit,
) {
    // These holders are passed by reference into reload and revokeInviteAction, so those helpers
    // can update the screen without returning values.
    val invites = remember { mutableStateOf<List<InviteItem>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val showCreate = remember { mutableStateOf(false) }
    val showQr = remember { mutableStateOf(false) }
    val qrInvite = remember { mutableStateOf<InviteQRResponse?>(null) }
    val createError = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    // Coroutines launched here are cancelled when InvitesScreen leaves composition, so late API
    // replies are not written after the screen is gone.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, this runs once each time the screen enters composition. reload launches its
    // own job in scope and returns at once, so the effect itself finishes immediately.
    LaunchedEffect(Unit) { reload(scope, loading, error, api, invites) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("邀请码") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
                },
                actions = {
                    IconButton(onClick = { showCreate.value = true }) { Icon(Icons.Default.Add, contentDescription = "生成邀请码") }
                    IconButton(onClick = { reload(scope, loading, error, api, invites) }) {
                        Icon(Icons.Default.Refresh, contentDescription = "刷新")
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // createError is cleared only after a successful create. Both banners stay above
            // whichever list state is shown.
            createError.value?.let { Text(it, Modifier.padding(horizontal = 24.dp), color = MaterialTheme.colorScheme.error) }
            message.value?.let { Text(it, Modifier.padding(horizontal = 24.dp), color = MaterialTheme.colorScheme.primary) }
            when {
                // The branch order sets priority: loading hides an error, and an error hides both
                // the empty text and the stale list.
                loading.value -> Text("加载中…", Modifier.padding(24.dp))
                error.value != null -> Text(error.value.orEmpty(), Modifier.padding(24.dp), color = MaterialTheme.colorScheme.error)
                invites.value.isEmpty() -> Text("暂无邀请码", Modifier.padding(24.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keying by id keeps card identity across reloads. LazyColumn throws if two
                    // invites share an id.
                    items(invites.value, key = { it.id }) { invite ->
                        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                                // weight(1f) gives the code and role the leftover width, so the
                                // usage column and buttons on the right keep their natural size.
                                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Text(invite.code, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.SemiBold)
                                    // Only the exact role "owner" gets primaryContainer. Every
                                    // other role string falls back to tertiaryContainer.
                                    Surface(shape = MaterialTheme.shapes.small, color = if (invite.role == "owner") MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.tertiaryContainer) {
                                        Text(invite.role, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), style = MaterialTheme.typography.labelSmall)
                                    }
                                }
                                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) {
                                    Column(horizontalAlignment = Alignment.End) {
                                        // Renders raw counts, for example useCount 1 and maxUses 3
                                        // give "已用 1/3".
                                        Text("已用 ${invite.useCount}/${invite.maxUses}", style = MaterialTheme.typography.bodySmall)
                                        // Any status string other than "active" is labelled as
                                        // inactive.
                                        Text(if (invite.status == "active") "有效" else "失效", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    }
                                    TextButton(
                                        onClick = {
                                            scope.launch {
                                                // On a failed QR request the dialog stays closed and
                                                // a message is shown above the list.
                                                runCatching { api.inviteQR(invite.code) }.onSuccess {
                                                    // qrInvite is set before showQr, so the dialog's
                                                    // first composition already has the response to
                                                    // read.
                                                    qrInvite.value = it
                                                    showQr.value = true
                                                }.onFailure { message.value = it.message ?: "获取二维码失败" }
                                            }
                                        },
                                        enabled = invite.status == "active",
                                    ) { Text("二维码") }
                                    // The revoke button appears only for a code that is both not
                                    // revoked and active. revokeInviteAction builds the click
                                    // handler from the shared state holders.
                                    if (!invite.isRevoked && invite.status == "active") {
                                        TextButton(onClick = revokeInviteAction(scope, api, invite, message, loading, error, invites)) { Text("撤销") }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog's field state is remembered inside InviteCreateDialog, so closing and reopening
    // it resets the fields to their defaults. On failure the dialog stays open and the error text
    // appears above the list behind it.
    if (showCreate.value) {
        InviteCreateDialog(
            onDismiss = { showCreate.value = false },
            onCreate = { body ->
                scope.launch {
                    // The body comes straight from the dialog's parsed fields. Nothing else is
                    // checked here before sending.
                    runCatching { api.createInvite(body) }
                        .onSuccess {
                            showCreate.value = false
                            createError.value = null
                            // This starts a separate reload coroutine rather than waiting for the
                            // list inside this one.
                            reload(scope, loading, error, api, invites)
                        }
                        .onFailure { createError.value = it.message ?: "创建失败" }
                }
            },
        )
    }

    if (showQr.value) {
        AlertDialog(
            onDismissRequest = { showQr.value = false },
            confirmButton = { TextButton(onClick = { showQr.value = false }) { Text("关闭") } },
            title = { Text("邀请二维码") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    // orEmpty covers the nullable type. In the normal flow qrInvite is already set
                    // whenever showQr is true.
                    Text(qrInvite.value?.code.orEmpty(), fontWeight = FontWeight.SemiBold)
                    qrInvite.value?.roleLabel?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    val img = qrInvite.value?.imageBase64
                    // The base64 payload is wrapped in a PNG data URI for Coil to decode. A null
                    // or blank payload falls back to text that shows the code for copying.
                    if (!img.isNullOrBlank()) {
                        AsyncImage(
                            model = "data:image/png;base64,$img",
                            contentDescription = "邀请码",
                            modifier = Modifier.size(220.dp),
                            contentScale = ContentScale.Fit,
                        )
                    } else {
                        Text("未返回二维码图片，请复制邀请码：${qrInvite.value?.code.orEmpty()}")
                    }
                }
            },
        )
    }
}

/**
 * Collects role, validity hours and maximum uses, then hands an InviteCreateBody to onCreate.
 * Pressing create does not close the dialog; the caller decides that through showCreate.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun InviteCreateDialog(
    onDismiss: () -> Unit,
    onCreate: (InviteCreateBody) -> Unit,
) {
    // The defaults are the staff role, 72 hours and 3 uses.
    val role = remember { mutableStateOf("staff") }
    val hours = remember { mutableStateOf("72") }
    val maxUses = remember { mutableStateOf("3") }
    // On confirm the text fields are parsed with toIntOrNull. An empty field, or digits too large
    // for Int, yields null and falls back to 72 or 3. For example, "" becomes 72, while "0" is
    // sent as 0.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onCreate(InviteCreateBody(role.value, hours.value.toIntOrNull() ?: 72, maxUses.value.toIntOrNull() ?: 3))
            }) { Text("创建") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("生成邀请码") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The two chips write one shared value, so exactly one of "owner" and "staff"
                    // is selected at any time.
                    FilterChip(selected = role.value == "owner", onClick = { role.value = "owner" }, label = { Text("主账号") })
                    FilterChip(selected = role.value == "staff", onClick = { role.value = "staff" }, label = { Text("员工") })
                }
                // Non-digits are stripped on every edit, so a minus sign can never enter. Typing
                // "1a2" leaves "12".
                OutlinedTextField(
                    value = hours.value,
                    onValueChange = { hours.value = it.filter(Char::isDigit) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("有效小时") },
                    singleLine = true,
                )
                // Uses the same digit-only filter as the hours field. The fallback to 3 happens
                // only when the create button is pressed.
                OutlinedTextField(
                    value = maxUses.value,
                    onValueChange = { maxUses.value = it.filter(Char::isDigit) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("可用次数") },
                    singleLine = true,
                )
            }
        },
    )
}

/**
 * Returns as soon as the coroutine is launched. The error is cleared before the call so an old
 * message does not linger behind a fresh load.
 */
internal fun reload(scope: CoroutineScope, loading: MutableState<Boolean>, error: MutableState<String?>, api: MerchantConsoleApi, invites: MutableState<List<InviteItem>>) {
    scope.launch {
        loading.value = true
        error.value = null
        runCatching { api.memberInvites() }
            .onSuccess { invites.value = it.invites }
            .onFailure { error.value = it.message ?: "加载失败" }
        // runCatching swallows failures, so this line runs after both success and failure and
        // always clears the loading flag.
        loading.value = false
    }
}

/*
 * Renders three order-detail sections for one order: an event-run card with its tasks and stage
 * controls, a button that issues a guest checkout QR code shown in a dialog, and wall request
 * buttons that open note dialogs. All state is remembered Compose state inside this composable.
 * Every network call goes through the passed MerchantConsoleApi on a coroutine from
 * rememberCoroutineScope, and results are written back to that state so the UI recomposes. The
 * event run loads when orderId changes, and task and stage updates replace it with the payload the
 * server returns. A failed load is shown inline with a retry button, while a failed action is
 * reported through onShowMessage.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.EventRunPayload
import tech.brarerix.merchant.core.models.EventRunStage
import tech.brarerix.merchant.core.models.GuestCheckoutQrcodeIssueResponse
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.kitchen.prepMoney

/** 订单详情：事件环节、客户扫码结账、宴会包（共播/租赁）。 */
@Composable
fun OrderDetailDeepSections(
    orderId: Int,
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    wallEnabled: Boolean,
    onReloadOrder: () -> Unit,
    onShowMessage: (String) -> Unit,
) {
    // Last successfully loaded or updated payload. It is null before the first success and is
    // reset to null when a load fails, which moves the section into its error branch.
    var eventRun by remember { mutableStateOf<EventRunPayload?>(null) }
    var eventRunError by remember { mutableStateOf<String?>(null) }
    // This only changes the UI while eventRun is null. A reload while a payload is present keeps
    // showing the old card.
    var eventRunLoading by remember { mutableStateOf(false) }
    // Kept after the dialog closes. The dialog's refresh button replaces it, and the dialog reads
    // it again on every recomposition.
    var checkoutResponse by remember { mutableStateOf<GuestCheckoutQrcodeIssueResponse?>(null) }
    var showQrDialog by remember { mutableStateOf(false) }
    // Both wall dialogs read and write this one note, so text typed in one appears in the other. A
    // successful submit does not clear it.
    var wallNote by remember { mutableStateOf("") }
    var showCohostDialog by remember { mutableStateOf(false) }
    var showLeaseDialog by remember { mutableStateOf(false) }
    var leaseAttachCohost by remember { mutableStateOf(false) }
    // This single flag gates the task, stage and QR buttons together, so while any request runs
    // none of them can start another. The wall buttons only open dialogs, and their submit buttons
    // read this flag too.
    var busy by remember { mutableStateOf(false) }
    // The scope is tied to this composition, so requests still running are cancelled when the
    // composable leaves the screen.
    val scope = rememberCoroutineScope()

    // Launches a fetch of the order's event run and records either the payload or the error
    // message. It clears the error only on success, so a retry that fails again keeps an error
    // showing.
    fun loadEventRun() {
        scope.launch {
            eventRunLoading = true
            runCatching { api.orderEventRun(orderId) }
                .onSuccess {
                    eventRun = it
                    eventRunError = null
                }
                .onFailure {
                    eventRun = null
                    eventRunError = it.message
                }
            // Cleared after either outcome, so the retry button or the card can replace the
            // loading text.
            eventRunLoading = false
        }
    }

    // Runs on first composition and again whenever orderId changes. The request runs in the
    // remembered scope, not the effect's own coroutine, so it is not cancelled when the key
    // changes.
    LaunchedEffect(orderId) { loadEventRun() }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("订单环节", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        // The loading and error branches both require eventRun to be null, so a cached payload
        // stays visible while a reload runs or after a task update fails.
        when {
            eventRunLoading && eventRun == null -> Text("加载环节…", style = MaterialTheme.typography.bodySmall)
            eventRunError != null && eventRun == null -> {
                Text(eventRunError.orEmpty(), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = { loadEventRun() }) { Text("重试") }
            }
            eventRun != null -> {
                // A delegated var cannot be smart-cast, so the payload is copied into a val that
                // the whole card reads consistently.
                val run = eventRun!!
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Falls back from the readable label to the raw stage value and then to a
                        // dash when both are null.
                        Text(
                            run.currentStageLabel ?: run.currentStage ?: "—",
                            fontWeight = FontWeight.SemiBold,
                        )
                        // A null total counts as 0 and hides the line. A null done count shows as
                        // 0, so a total of 5 with no done count reads "任务 0 / 5".
                        if ((run.tasksTotal ?: 0) > 0) {
                            Text(
                                "任务 ${run.tasksDone ?: 0} / ${run.tasksTotal}",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        run.tasks.forEach { task ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // ifBlank turns an empty or whitespace title into null, so the id
                                // is shown instead, for example "任务 #42" for task 42.
                                Text(task.title?.ifBlank { null } ?: "任务 #${task.id}")
                                // Toggles between two states: a done or skipped task is sent back
                                // to "pending", any other task is sent as "done". This button
                                // never sets skipped.
                                TextButton(
                                    onClick = {
                                        val next = if (task.isDone || task.isSkipped) "pending" else "done"
                                        scope.launch {
                                            busy = true
                                            // The response replaces the whole eventRun, so the
                                            // counts, the current stage and every task row come
                                            // from the server after each toggle.
                                            runCatching { api.updateEventRunTask(task.id, status = next) }
                                                .onSuccess {
                                                    eventRun = it
                                                    onShowMessage("已更新")
                                                }
                                                .onFailure { onShowMessage(it.message ?: "更新失败") }
                                            busy = false
                                        }
                                    },
                                    enabled = !busy,
                                ) {
                                    // The label shows the task's current status, not the action
                                    // the button performs.
                                    Text(
                                        when {
                                            task.isDone -> "已完成"
                                            task.isSkipped -> "已跳过"
                                            else -> "待办"
                                        },
                                    )
                                }
                            }
                        }
                        // The next stage is derived from the current stage string, with null
                        // mapped to an empty string. When next returns null, no advance button is
                        // drawn.
                        EventRunStage.next(run.currentStage.orEmpty())?.let { next ->
                            Button(
                                onClick = {
                                    scope.launch {
                                        busy = true
                                        runCatching { api.updateOrderEventRunStage(orderId, stage = next.api) }
                                            .onSuccess {
                                                eventRun = it
                                                // Only a successful advance asks the parent to
                                                // reload the order. The direct stage buttons below
                                                // do not.
                                                onReloadOrder()
                                                onShowMessage("已推进：${next.label}")
                                            }
                                            .onFailure { onShowMessage(it.message ?: "推进失败") }
                                        busy = false
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !busy,
                            ) {
                                EventRunNextStageLabel(next).run { invoke() }
                            }
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // Takes the first four stages in declaration order as direct jump
                            // buttons. Each button is disabled while its api value equals the
                            // current stage string, so the active stage cannot be re-sent.
                            EventRunStage.entries.take(4).forEach { stage ->
                                OutlinedButton(
                                    onClick = {
                                        scope.launch {
                                            busy = true
                                            // This sets the stage directly rather than advancing,
                                            // so it can move backwards as well as forwards.
                                            runCatching { api.updateOrderEventRunStage(orderId, stage = stage.api) }
                                                .onSuccess {
                                                    eventRun = it
                                                    onShowMessage("环节：${stage.label}")
                                                }
                                                .onFailure { onShowMessage(it.message ?: "更新失败") }
                                            busy = false
                                        }
                                    },
                                    modifier = Modifier.weight(1f),
                                    enabled = !busy && stage.api != run.currentStage,
                                ) {
                                    EventRunStageLabel(stage).run { invoke() }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Issues the QR code with refresh = false. The dialog opens only on success, so a failure
        // shows just a message.
        Button(
            onClick = {
                scope.launch {
                    busy = true
                    runCatching { api.issueGuestCheckoutQrcode(orderId, refresh = false) }
                        .onSuccess {
                            checkoutResponse = it
                            showQrDialog = true
                            onShowMessage("已生成结账二维码")
                        }
                        .onFailure { onShowMessage(it.message ?: "生成二维码失败") }
                    busy = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        ) {
            Text("客户扫码结账")
        }

        // The heading appears only when walls are enabled and at least one wall permission is
        // present. Each button below then checks its own permission.
        if (wallEnabled && (access.showWallCohost || access.showWallLease)) {
            Text("宴会包", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            if (access.showWallCohost) {
                // This only opens the dialog. The request itself is sent from the dialog's submit
                // button.
                OutlinedButton(
                    onClick = {
                        showCohostDialog = true
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                ) {
                    Text("申请共播墙")
                }
            }
            if (access.showWallLease) {
                OutlinedButton(
                    onClick = {
                        showLeaseDialog = true
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                ) {
                    Text("申请租赁墙")
                }
            }
        }
    }

    if (showQrDialog) {
        // Read from the current response on every recomposition, so a successful refresh swaps the
        // image without reopening the dialog.
        val imageB64 = checkoutResponse?.guestCheckout?.qrcode?.imageBase64
        AlertDialog(
            onDismissRequest = { showQrDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            busy = true
                            // refresh = true asks the server for a new code. On success only the
                            // response is replaced: the dialog stays open and no message is shown.
                            runCatching { api.issueGuestCheckoutQrcode(orderId, refresh = true) }
                                .onSuccess { checkoutResponse = it }
                                .onFailure { onShowMessage(it.message ?: "刷新失败") }
                            busy = false
                        }
                    },
                    enabled = !busy,
                ) {
                    Text("刷新")
                }
            },
            dismissButton = {
                TextButton(onClick = { showQrDialog = false }) { Text("关闭") }
            },
            title = { Text("客户扫码结账") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    checkoutResponse?.orderNumber?.let { Text("订单 $it") }
                    // Cents are kept and trailing zeros dropped, so 99.5 shows as ¥99.5 and 128.0
                    // as ¥128.
                    checkoutResponse?.guestCheckout?.amountDueNow?.let { Text("待付 ${prepMoney(it.toString())}") }
                    if (!imageB64.isNullOrBlank()) {
                        // The raw base64 payload is wrapped in a PNG data URI so that Coil can
                        // load it like any other image model.
                        AsyncImage(
                            model = "data:image/png;base64,$imageB64",
                            contentDescription = "结账码",
                            modifier = Modifier.size(220.dp),
                            contentScale = ContentScale.Fit,
                        )
                    } else {
                        // Shown when the image is null or blank. The refresh button stays
                        // available, so the user can request a new code from here.
                        Text("服务端未返回二维码图片，请稍后重试。")
                    }
                }
            },
        )
    }

    // Submitting closes the dialog only on success. On failure the dialog and the typed note
    // remain for another attempt.
    if (showCohostDialog) {
        AlertDialog(
            onDismissRequest = { showCohostDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            busy = true
                            // A blank note is sent trimmed, as an empty string.
                            runCatching { api.requestWallCohost(orderId, note = wallNote.trim()) }
                                .onSuccess {
                                    onShowMessage("共播墙申请已提交")
                                    // Closing happens inside the coroutine after the response, so
                                    // the dialog stays visible, with its submit button disabled by
                                    // busy, until the request ends.
                                    showCohostDialog = false
                                }
                                .onFailure { onShowMessage(it.message ?: "申请失败") }
                            busy = false
                        }
                    },
                    enabled = !busy,
                ) {
                    Text("提交")
                }
            },
            dismissButton = {
                TextButton(onClick = { showCohostDialog = false }) { Text("取消") }
            },
            title = { Text("申请共播墙") },
            text = {
                OutlinedTextField(
                    value = wallNote,
                    onValueChange = { wallNote = it },
                    label = { Text("备注") },
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
        )
    }

    // Works like the cohost dialog but also sends the checkbox state, and it closes only after a
    // successful submit.
    if (showLeaseDialog) {
        AlertDialog(
            onDismissRequest = { showLeaseDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            busy = true
                            // attachCohost carries the checkbox state. It keeps its value between
                            // openings of the dialog.
                            runCatching {
                                api.requestWallLease(
                                    orderId,
                                    note = wallNote.trim(),
                                    attachCohost = leaseAttachCohost,
                                )
                            }
                                .onSuccess {
                                    onShowMessage("租赁墙申请已提交")
                                    // The checkbox and the shared note are not reset here, so the
                                    // next opening of either dialog shows the previous values.
                                    showLeaseDialog = false
                                }
                                .onFailure { onShowMessage(it.message ?: "申请失败") }
                            busy = false
                        }
                    },
                    enabled = !busy,
                ) {
                    Text("提交")
                }
            },
            dismissButton = {
                TextButton(onClick = { showLeaseDialog = false }) { Text("取消") }
            },
            title = { Text("申请租赁墙") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This field edits the same wallNote as the cohost dialog, but without the
                    // three-line minimum height.
                    OutlinedTextField(
                        value = wallNote,
                        onValueChange = { wallNote = it },
                        label = { Text("备注") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only updates local state. The value is sent only when the lease request
                        // is submitted.
                        Checkbox(
                            checked = leaseAttachCohost,
                            onCheckedChange = { leaseAttachCohost = it },
                        )
                        Text("附带共播")
                    }
                }
            },
        )
    }
}

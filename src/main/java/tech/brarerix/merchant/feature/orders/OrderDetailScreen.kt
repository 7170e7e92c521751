package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.OrderActionBody
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.ui.OrderStatusChip

/** Order detail: the order's facts, the actions its state offers, dining, event run, QR and walls. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun OrderDetailScreen(
    orderId: Int,
    api: MerchantConsoleApi,
    access: AccessSnapshot,
    onBack: () -> Unit,
    onOpenDining: (Int) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val order = remember(orderId) { mutableStateOf<OrderSummary?>(null) }
    val loading = remember(orderId) { mutableStateOf(true) }
    val error = remember(orderId) { mutableStateOf<String?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val cancelReason = remember { mutableStateOf<String?>(null) }
    val completeNote = remember { mutableStateOf<String?>(null) }
    val balanceOffline = remember { mutableStateOf(false) }
    val approvalNote = remember { mutableStateOf<String?>(null) }
    val pendingKind = remember { mutableStateOf<OrderActionKind?>(null) }
    val reload = remember(orderId) { OrderApiLaunchAction(scope, loading, api, orderId, order, error) }
    LaunchedEffect(orderId) { reload() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(order.value?.orderNumber ?: "订单详情") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        val o = order.value
        if (o == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                if (loading.value) {
                    CircularProgressIndicator()
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(error.value ?: "加载失败", color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = { reload() }) { Text("重试") }
                    }
                }
            }
            return@Scaffold
        }
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    o.customerName ?: o.contactName ?: "#${o.id}",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                OrderStatusChip(o.status, o.statusDisplay)
            }
            val actions = o.merchantActions
            listOfNotNull(
                o.orderNumber?.let { "订单号：$it" },
                o.contactPhone?.let { "电话：$it" },
                o.resourceName?.let { "场地：$it" },
                o.bookingSlotLabel?.let { "时段：$it" },
                o.guestCount?.let { "人数：${it}人" },
                "金额：¥${o.cardDisplayAmount.toInt()}",
                o.paymentStatusDisplay?.let { "支付：$it" },
                actions?.resolvedCollectDue?.takeIf { it > 0 }?.let { "待收：¥${it.toInt()}" },
                o.customerRequirements?.let { "客户需求：$it" },
                o.merchantNotes?.let { "商家备注：$it" },
            ).forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
            if (o.hasPendingRefund) {
                Text("退款待审：${o.refundCustomerReason.orEmpty()}", color = MaterialTheme.colorScheme.error)
            }
            if (o.hasPendingReschedule) {
                Text("改期待审：${o.rescheduleProposedLabel.orEmpty()}", color = MaterialTheme.colorScheme.tertiary)
            }

            if (access.hasPermission("booking.write")) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    availableOrderActions(o).forEach { kind ->
                        // Confirm and mark-arrived need no input and go at once; the others ask first.
                        val onClick = if (kind == OrderActionKind.Confirm || kind == OrderActionKind.MarkArrived) {
                            SubmitOrderActionNowClick(scope, kind, snackbar, order, submitting, api, orderId, cancelReason, completeNote, balanceOffline, approvalNote, pendingKind, loading, error)
                        } else {
                            OpenOrderActionDialogClick(scope, kind, snackbar, order, submitting, api, orderId, cancelReason, completeNote, balanceOffline, approvalNote, pendingKind, loading, error)
                        }
                        if (kind.destructive) {
                            OutlinedButton(onClick = onClick, enabled = !submitting.value) { Text(kind.title) }
                        } else {
                            Button(onClick = onClick, enabled = !submitting.value) { Text(kind.title) }
                        }
                    }
                }
                listOfNotNull(actions?.confirmBlockReason, actions?.completeBlockReason, actions?.cancelBlockReason).forEach {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
            }
            OutlinedButton(onClick = { onOpenDining(orderId) }, modifier = Modifier.fillMaxWidth()) { Text("点餐") }
            OrderDetailDeepSections(
                orderId = orderId,
                api = api,
                access = access,
                wallEnabled = o.status != "cancelled" && o.status != "refunded",
                onReloadOrder = { reload() },
                onShowMessage = { msg -> scope.launch { snackbar.showSnackbar(msg) } },
            )
        }
    }

    val kind = pendingKind.value
    if (kind != null) {
        AlertDialog(
            onDismissRequest = { pendingKind.value = null },
            title = { Text(kind.title) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    when (kind) {
                        OrderActionKind.Cancel -> OutlinedTextField(
                            value = cancelReason.value.orEmpty(),
                            onValueChange = { cancelReason.value = it },
                            label = { Text("取消原因") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        OrderActionKind.Complete -> {
                            val due = order.value?.merchantActions?.resolvedCollectDue ?: 0.0
                            if (due > 0) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Checkbox(checked = balanceOffline.value, onCheckedChange = { balanceOffline.value = it })
                                    Text("已线下收取尾款 ¥${due.toInt()}")
                                }
                            }
                            OutlinedTextField(
                                value = completeNote.value.orEmpty(),
                                onValueChange = { completeNote.value = it },
                                label = { Text("完成备注（可选）") },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                        else -> OutlinedTextField(
                            value = approvalNote.value.orEmpty(),
                            onValueChange = { approvalNote.value = it },
                            label = { Text("处理备注（可选）") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            },
            confirmButton = {
                OrderActionConfirmButton(scope, api, orderId, kind, submitting, snackbar, order, cancelReason, completeNote, balanceOffline, approvalNote, pendingKind, loading, error)
            },
            dismissButton = { TextButton(onClick = { pendingKind.value = null }) { Text("关闭") } },
        )
    }
}

/**
 * Sends [kind] for the order with what the dialog holds. A cancel without a reason is refused here,
 * before the server sees it. On success the dialog closes, its fields clear and the order reloads.
 */
internal suspend fun submit(
    snackbar: SnackbarHostState,
    order: MutableState<OrderSummary?>,
    submitting: MutableState<Boolean>,
    api: MerchantConsoleApi,
    orderId: Int,
    cancelReason: MutableState<String?>,
    completeNote: MutableState<String?>,
    balanceOffline: MutableState<Boolean>,
    approvalNote: MutableState<String?>,
    pendingKind: MutableState<OrderActionKind?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    kind: OrderActionKind,
) {
    val reason = cancelReason.value?.trim().orEmpty()
    if (kind == OrderActionKind.Cancel && reason.isEmpty()) {
        snackbar.showSnackbar("请填写取消原因")
        return
    }
    val note = when (kind) {
        OrderActionKind.Cancel -> null
        OrderActionKind.Complete -> completeNote.value
        else -> approvalNote.value
    }?.trim()?.ifEmpty { null }
    val body = OrderActionBody(
        action = kind.api,
        merchantNote = note,
        reason = reason.takeIf { kind == OrderActionKind.Cancel },
        balanceReceivedOffline = if (kind == OrderActionKind.Complete) balanceOffline.value else null,
    )
    submitting.value = true
    val result = runCatching { api.orderAction(orderId, body) }
    submitting.value = false
    result.onSuccess {
        pendingKind.value = null
        cancelReason.value = null
        completeNote.value = null
        approvalNote.value = null
        balanceOffline.value = false
        launchOrderApiAction(scope, loading, api, orderId, order, error)
    }
    snackbar.showSnackbar(
        result.fold({ it.message ?: "${kind.title}成功" }, { it.message ?: "${kind.title}失败" }),
    )
}

/** Opens the action's dialog with empty fields. */
@Suppress("UNCHECKED_CAST")
fun openOrderActionDialog(
    scope: CoroutineScope,
    kind: OrderActionKind,
    snackbar: SnackbarHostState,
    order: MutableState<*>,
    submitting: MutableState<*>,
    api: MerchantConsoleApi,
    orderId: Int,
    cancelReason: MutableState<*>,
    completeNote: MutableState<*>,
    balanceOffline: MutableState<*>,
    approvalNote: MutableState<*>,
    pendingKind: MutableState<*>,
    loading: MutableState<*>,
    error: MutableState<*>,
) {
    (cancelReason as MutableState<String?>).value = null
    (completeNote as MutableState<String?>).value = null
    (approvalNote as MutableState<String?>).value = null
    (balanceOffline as MutableState<Boolean>).value = false
    (pendingKind as MutableState<OrderActionKind?>).value = kind
}

/** Sends the action at once, with no dialog. */
@Suppress("UNCHECKED_CAST")
fun submitOrderActionNow(
    scope: CoroutineScope,
    kind: OrderActionKind,
    snackbar: SnackbarHostState,
    order: MutableState<*>,
    submitting: MutableState<*>,
    api: MerchantConsoleApi,
    orderId: Int,
    cancelReason: MutableState<*>,
    completeNote: MutableState<*>,
    balanceOffline: MutableState<*>,
    approvalNote: MutableState<*>,
    pendingKind: MutableState<*>,
    loading: MutableState<*>,
    error: MutableState<*>,
) {
    val body = OrderActionSubmitCall(
        kind, snackbar,
        order as MutableState<OrderSummary?>,
        submitting as MutableState<Boolean>,
        api, orderId,
        cancelReason as MutableState<String?>,
        completeNote as MutableState<String?>,
        balanceOffline as MutableState<Boolean>,
        approvalNote as MutableState<String?>,
        pendingKind as MutableState<OrderActionKind?>,
        scope,
        loading as MutableState<Boolean>,
        error as MutableState<String?>,
    )
    scope.launch { body.invoke() }
}

/** Loads the order into [order], with [loading] set while it runs and [error] on failure. */
@Suppress("UNCHECKED_CAST")
fun launchOrderApiAction(
    scope: CoroutineScope,
    loading: MutableState<*>,
    api: MerchantConsoleApi,
    orderId: Int,
    order: MutableState<*>,
    error: MutableState<*>,
): Job = scope.launch {
    (loading as MutableState<Boolean>).value = true
    runCatching { api.orderDetail(orderId) }
        .onSuccess {
            (order as MutableState<OrderSummary?>).value = it
            (error as MutableState<String?>).value = null
        }
        .onFailure { (error as MutableState<String?>).value = it.message ?: "加载失败" }
    loading.value = false
}

/**
 * Sends the action named [action] for the order with no further fields; on success [cleared] is
 * reset to null and [onAction] runs. Either way [onMessage] gets the outcome.
 */
@Suppress("UNCHECKED_CAST")
fun launchOrderApiTextAction(
    scope: CoroutineScope,
    submitting: MutableState<*>,
    api: MerchantConsoleApi,
    orderId: Int,
    onAction: () -> Any?,
    cleared: MutableState<*>,
    onMessage: (String) -> Any?,
    action: String,
): Job = scope.launch {
    (submitting as MutableState<Boolean>).value = true
    val result = runCatching { api.orderAction(orderId, OrderActionBody(action = action)) }
    submitting.value = false
    result.onSuccess {
        (cleared as MutableState<Any?>).value = null
        onAction()
    }
    onMessage(result.fold({ it.message ?: "操作成功" }, { it.message ?: "操作失败" }))
}

/*
 * Shows a bottom sheet for a dashboard inbox deep link. It loads the merchant's order queue,
 * narrows it to the orders that match the inbox kind, and lets the merchant confirm an order or
 * approve or reject a refund or reschedule request. A launched effect calls reloadOrders, which
 * fills shared MutableState holders. Then filtered and primaryKind pick an order to auto-focus,
 * and focus writes the chosen order, action, note and error into those holders. While an order is
 * focused the sheet draws its details and action buttons. Otherwise it shows a spinner, an error
 * with retry, an empty message or a list of cards. After a successful action it calls onChanged,
 * then either closes or reloads and goes back to the list.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import tech.brarerix.merchant.core.deeplink.DashboardInboxKind
import tech.brarerix.merchant.core.models.OrderActionBody
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.orders.OrderActionKind

/**
 * 工作台待办深链弹层：按 [kind] 列出待处理订单，或直接聚焦 [focusOrderId] 进行审批/确认。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardInboxApprovalSheet(
    api: MerchantConsoleApi,
    kind: DashboardInboxKind,
    focusOrderId: Int? = null,
    onDismiss: () -> Unit,
    onChanged: () -> Unit = {},
) {
    // The sheet skips the partially expanded stop, so it opens at full height, where the note
    // field and buttons are visible at once.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // The states are kept as MutableState holders, not only as delegated vars, because the
    // top-level reloadOrders and focus write into the holders directly. The delegates below read
    // and write the same values.
    val ordersState = remember { mutableStateOf<List<OrderSummary>>(emptyList()) }
    val orders by ordersState
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val focusedOrderState = remember { mutableStateOf<OrderSummary?>(null) }
    var focusedOrder by focusedOrderState
    val focusedKindState = remember { mutableStateOf<OrderActionKind?>(null) }
    var focusedKind by focusedKindState
    val approvalNoteState = remember { mutableStateOf("") }
    var approvalNote by approvalNoteState
    // While true, this disables both action buttons, so a second tap cannot send the same action
    // again before the first request returns.
    var submitting by remember { mutableStateOf(false) }
    // This is remembered without keys, so auto-focus happens at most once while the sheet stays
    // composed. A rerun of the effect for a new kind or focusOrderId still reloads, but it does
    // not move the user to another order.
    var didAutoFocus by remember { mutableStateOf(false) }

    // These local wrappers bind the sheet's holders and parameters, so callers only say when to
    // reload or what to focus.
    suspend fun reload() = reloadOrders(loadingState, errorState, api, focusOrderId, ordersState)

    fun focus(order: OrderSummary, action: OrderActionKind) =
        order.focus(focusedOrderState, focusedKindState, approvalNoteState, errorState, action)

    // The effect is keyed on kind and focusOrderId. When either changes, the running effect is
    // cancelled and restarted with a fresh load.
    LaunchedEffect(kind, focusOrderId) {
        reload()
        if (didAutoFocus) return@LaunchedEffect
        // This runs after reload has returned, so orders holds the new list. If the load failed,
        // it holds the previous list, which is empty on first open.
        val scoped = orders.filtered(kind)
        val order = if (focusOrderId != null) {
            // If the deep-linked id is not among the scoped orders, the code falls back to a sole
            // scoped order. For example, if focusOrderId is 42 and is absent while order 7 is the
            // only match, order 7 is focused. If there are two matches, nothing is focused and the
            // list is shown.
            scoped.firstOrNull { it.id == focusOrderId } ?: scoped.singleOrNull()
        } else {
            scoped.singleOrNull()
        }
        if (order != null) {
            val primary = kind.primaryKind(order)
            // When the merchant cannot act on the order, primaryKind is null. In that case
            // didAutoFocus stays false, so a later rerun of the effect may still auto-focus.
            if (primary != null) {
                didAutoFocus = true
                focus(order, primary)
            }
        }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            val order = focusedOrder
            val action = focusedKind
            // A focused order takes the title of its action. Otherwise the title follows the inbox
            // kind, and the else branch covers Reschedule.
            val sheetTitle = when {
                order != null && action != null -> action.title
                kind == DashboardInboxKind.Confirm -> stringResource(R.string.dash_inbox_confirm_title)
                kind == DashboardInboxKind.Review -> stringResource(R.string.dash_inbox_review_title)
                kind == DashboardInboxKind.Refund -> stringResource(R.string.dash_inbox_refund_title)
                else -> stringResource(R.string.dash_inbox_reschedule_title)
            }
            Text(sheetTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)

            when {
                // The spinner and the error only replace the content when there is nothing else to
                // show. A reload with orders already loaded, or with an order focused, keeps the
                // current content on screen.
                loading && orders.isEmpty() && order == null -> {
                    CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                }
                error != null && orders.isEmpty() && order == null -> {
                    Text(error!!, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { scope.launch { reload() } }) { Text("重试") }
                }
                order != null && action != null -> {
                    // The heading falls back from customer name to contact name to the order id
                    // prefixed with #.
                    val name = order.customerName ?: order.contactName ?: "#${order.id}"
                    Text(name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    order.bookingSlotLabel?.takeIf { it.isNotBlank() }?.let { slot ->
                        Text(
                            text = slot,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                        )
                    }
                    // Refund actions show the customer's reason or a default text. Reschedule
                    // actions show the current slot and the requested slot, with — when either is
                    // missing.
                    when (action) {
                        OrderActionKind.RefundApprove, OrderActionKind.RefundReject -> {
                            Text(order.refundCustomerReason ?: "客户申请退款")
                        }
                        OrderActionKind.RescheduleApprove, OrderActionKind.RescheduleReject -> {
                            Text("当前：${order.bookingSlotLabel ?: "—"}")
                            Text("申请改至：${order.rescheduleProposedLabel ?: "—"}")
                        }
                        else -> Unit
                    }
                    // Confirm takes no note field, so its action is sent without one.
                    if (action != OrderActionKind.Confirm) {
                        OutlinedTextField(
                            value = approvalNote,
                            onValueChange = { approvalNote = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("撤销理由（可选）") },
                        )
                    }
                    error?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                    // This button sends the focused action. The order and action are the values
                    // captured when the sheet was last drawn.
                    Button(
                        onClick = {
                            scope.launch {
                                submitting = true
                                error = null
                                // A blank or whitespace-only note is sent as null rather than as
                                // an empty string.
                                val note = approvalNote.ifBlank { null }
                                runCatching {
                                    api.orderAction(order.id, OrderActionBody(action = action.api, merchantNote = note))
                                }.onSuccess {
                                    onChanged()
                                    // With a deep-linked order the sheet closes after acting.
                                    // Without one, it clears the focus, reloads, and closes only
                                    // if no orders of this kind remain. For example, with two
                                    // pending refunds, approving one leaves a list with one card.
                                    // That card is not auto-focused, because the effect does not
                                    // rerun.
                                    if (focusOrderId != null) {
                                        onDismiss()
                                    } else {
                                        focusedOrder = null
                                        focusedKind = null
                                        approvalNote = ""
                                        reload()
                                        if (orders.filtered(kind).isEmpty()) onDismiss()
                                    }
                                }.onFailure { error = it.message ?: "操作失败" }
                                // submitting is reset after both success and failure, so the
                                // buttons are enabled again after an error.
                                submitting = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !submitting,
                    ) {
                        // While a reject request runs, focusedKind holds the reject kind, but
                        // submitting is also true, so the label reads 处理中… and not the approve
                        // wording.
                        Text(
                            when {
                                submitting -> "处理中…"
                                action == OrderActionKind.Confirm -> "确认预约"
                                action == OrderActionKind.RefundApprove -> "同意退款"
                                else -> "同意改期"
                            },
                        )
                    }
                    // The reject button is only drawn under an approve action, and each approve
                    // kind maps to its own reject kind.
                    if (action == OrderActionKind.RefundApprove || action == OrderActionKind.RescheduleApprove) {
                        val reject = when (action) {
                            OrderActionKind.RefundApprove -> OrderActionKind.RefundReject
                            else -> OrderActionKind.RescheduleReject
                        }
                        // A tap switches focusedKind to the reject kind for the length of the
                        // request. This changes the title, and while it runs this button is not
                        // drawn, because only approve kinds draw it. On failure the approve action
                        // is restored, so the buttons come back. On success the sheet always
                        // closes, even without a focusOrderId.
                        OutlinedButton(
                            onClick = {
                                focusedKind = reject
                                scope.launch {
                                    submitting = true
                                    error = null
                                    runCatching {
                                        api.orderAction(order.id, OrderActionBody(action = reject.api, merchantNote = approvalNote.ifBlank { null }))
                                    }.onSuccess {
                                        onChanged()
                                        onDismiss()
                                    }.onFailure {
                                        error = it.message ?: "操作失败"
                                        focusedKind = action
                                    }
                                    submitting = false
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !submitting,
                        ) {
                            Text(
                                when (reject) {
                                    OrderActionKind.RefundReject -> "拒绝退款"
                                    else -> "拒绝改期"
                                },
                            )
                        }
                    }
                    // A back-to-list button appears only when several orders match and the sheet
                    // was not opened for one order. Otherwise a single close button is shown.
                    val scoped = orders.filtered(kind)
                    if (scoped.size > 1 && focusOrderId == null) {
                        TextButton(
                            onClick = {
                                focusedOrder = null
                                focusedKind = null
                                approvalNote = ""
                            },
                        ) { Text("返回列表") }
                    } else {
                        TextButton(onClick = onDismiss) { Text("关闭") }
                    }
                }
                // This branch is reached only when nothing is focused and loading and errors are
                // not blocking. It covers both an empty queue and a queue with no orders of this
                // kind.
                orders.filtered(kind).isEmpty() -> {
                    Text(stringResource(R.string.dash_inbox_empty_title))
                    Text(
                        stringResource(R.string.dash_inbox_empty_hint),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    )
                    TextButton(onClick = onDismiss) { Text("知道了") }
                }
                else -> {
                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        contentPadding = PaddingValues(bottom = 8.dp),
                    ) {
                        val scoped = orders.filtered(kind)
                        // Cards are keyed by order id. reloadOrders never adds a second copy of an
                        // id that is already in the queue.
                        items(scoped, key = { it.id }) { pending ->
                            Card(modifier = Modifier.fillMaxWidth()) {
                                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Text(
                                        pending.customerName ?: pending.contactName ?: "#${pending.id}",
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                    pending.bookingSlotLabel?.takeIf { it.isNotBlank() }?.let {
                                        Text(it, style = MaterialTheme.typography.bodySmall)
                                    }
                                    // An order that matches the kind but offers the merchant no
                                    // allowed action gets a card with no button.
                                    val primary = kind.primaryKind(pending)
                                    if (primary != null) {
                                        OutlinedButton(
                                            onClick = {
                                                focus(pending, primary)
                                            },
                                            modifier = Modifier.fillMaxWidth(),
                                        ) { Text(primary.title) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Reads the whole queue and puts the deep-linked order first. Clears the error before loading, so a
 * retry does not show the old message while it runs.
 */
internal suspend fun reloadOrders(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    focusOrderId: Int?,
    orders: MutableState<List<OrderSummary>>,
) {
    // The loading flag is raised before the request, so the spinner shows on the first load and on
    // retry.
    loading.value = true
    error.value = null
    // Pending confirmations and requests are mostly for later days, so the whole queue is
    // read, not only today's.
    runCatching { api.ordersQueue(scope = "all") }
        .onSuccess { res ->
            var list = res.items
            // The deep-linked order may be missing from the queue, so it is fetched on its own
            // and put first so it can still be focused. If that fetch fails, the queue alone
            // is used. Adding it only when absent keeps ids unique for the sheet's keyed list.
            if (focusOrderId != null && list.none { it.id == focusOrderId }) {
                // The fetched order is placed in front of the queue items. This assumes
                // orderDetail returns the same OrderSummary type as the queue.
                runCatching { api.orderDetail(focusOrderId) }
                    .onSuccess { list = listOf(it) + list }
            }
            // If the queue request fails, orders is left unchanged, and only the error message is
            // set.
            orders.value = list
        }
        .onFailure { error.value = it.message ?: "加载失败" }
    // Loading is cleared after either outcome, which lets the error or empty branch take over from
    // the spinner.
    loading.value = false
}

/**
 * Focusing also clears the note and the error, so text typed for a previous order, or its failure
 * message, does not carry over.
 */
internal fun OrderSummary.focus(
    focusedOrder: MutableState<OrderSummary?>,
    focusedKind: MutableState<OrderActionKind?>,
    approvalNote: MutableState<String>,
    error: MutableState<String?>,
    action: OrderActionKind,
) {
    focusedOrder.value = this
    focusedKind.value = action
    approvalNote.value = ""
    error.value = null
}

/**
 * Confirm matches a status of pending in any letter case, or any order the merchant is allowed to
 * confirm. Review is the union of pending refunds and pending reschedules. An order with status
 * PENDING and no merchantActions is listed, but gets no action button.
 */
internal fun List<OrderSummary>.filtered(kind: DashboardInboxKind): List<OrderSummary> = when (kind) {
    DashboardInboxKind.Confirm -> filter {
        it.status.equals("pending", ignoreCase = true) == true || it.merchantActions?.canConfirm == true
    }
    DashboardInboxKind.Reschedule -> filter { it.hasPendingReschedule }
    DashboardInboxKind.Refund -> filter { it.hasPendingRefund }
    DashboardInboxKind.Review -> filter { it.hasPendingRefund || it.hasPendingReschedule }
}

/**
 * This returns the approve or confirm action shown first for an order, or null when the merchant
 * is not allowed to act.
 */
internal fun DashboardInboxKind.primaryKind(order: OrderSummary): OrderActionKind? = when (this) {
    DashboardInboxKind.Confirm -> if (order.merchantActions?.canConfirm == true) OrderActionKind.Confirm else null
    DashboardInboxKind.Reschedule -> if (order.merchantActions?.canProcessReschedule == true) {
        OrderActionKind.RescheduleApprove
    } else {
        null
    }
    DashboardInboxKind.Refund -> if (order.merchantActions?.canProcessRefund == true) {
        OrderActionKind.RefundApprove
    } else {
        null
    }
    // When both a reschedule and a refund are pending and allowed, the reschedule is chosen,
    // because its branch is checked first. A refund the merchant may not process still yields null
    // if no reschedule applies.
    DashboardInboxKind.Review -> when {
        order.hasPendingReschedule && order.merchantActions?.canProcessReschedule == true ->
            OrderActionKind.RescheduleApprove
        order.hasPendingRefund && order.merchantActions?.canProcessRefund == true ->
            OrderActionKind.RefundApprove
        else -> null
    }
}

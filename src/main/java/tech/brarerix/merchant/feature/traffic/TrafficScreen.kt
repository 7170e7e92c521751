package tech.brarerix.merchant.feature.traffic

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.ui.MediaImageField
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane
import kotlin.math.roundToInt

/**
 * Orders on these surfaces cannot be submitted without a bound service.
 */
private val serviceRequired = setOf(
    "segment_booking",
    "service_catalog_nearby",
    "homepage_featured_services",
    "homepage_banners",
    "homepage_flash_sales",
)

/**
 * Only these surfaces show the optional display position field.
 */
private val slotSurfaces = setOf(
    "homepage_featured_services",
    "homepage_hot_templates",
    "homepage_banners",
    "homepage_flash_sales",
)

/**
 * Only these surfaces show the cover picker and the jump link field.
 */
private val coverSurfaces = setOf(
    "homepage_banners",
    "homepage_flash_sales",
    "homepage_hot_templates",
)

/**
 * The ratio is width over height: 3:2 gives 1.5 and 9:16 gives 0.5625. It must match the wording
 * in coverHint.
 */
private fun coverAspectRatio(surface: String?): Float? = when (surface) {
    "homepage_banners" -> 3f / 2f
    "homepage_flash_sales", "homepage_hot_templates" -> 9f / 16f
    else -> null
}

private fun coverHint(surface: String?): String = when (surface) {
    "homepage_banners" -> "封面可选；上传后按 3:2 裁切，不上传则用服务封面"
    "homepage_flash_sales", "homepage_hot_templates" -> "封面可选；上传后按 9:16 裁切，不上传则用服务封面"
    else -> "封面可选；不上传则用服务封面"
}

/**
 * Unknown surface keys are shown raw, and null is shown as a dash.
 */
internal fun surfaceLabel(key: String?): String = when (key) {
    "homepage_banners" -> "首页轮播"
    "homepage_featured_services" -> "首页精选服务"
    "homepage_hot_templates" -> "首页热门模板"
    "homepage_flash_sales" -> "首页限时特惠"
    "segment_booking" -> "环节预约搜索"
    "service_catalog_nearby" -> "服务页-附近"
    else -> key ?: "—"
}

/**
 * Matching ignores case. Unknown statuses are shown raw, and null is shown as a dash.
 */
internal fun statusLabel(status: String?): String = when (status?.lowercase()) {
    "draft" -> "草稿"
    "pending_payment" -> "待支付"
    "pending_review" -> "审核中"
    "active", "running" -> "投放中"
    "paused" -> "已暂停"
    "expired" -> "已过期"
    "rejected" -> "已拒绝"
    "cancelled" -> "已取消"
    else -> status ?: "—"
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrafficScreen(
    api: MerchantConsoleApi,
    canReorder: Boolean,
    onBack: () -> Unit,
) {
    var placements by remember { mutableStateOf<List<TrafficPlacement>>(emptyList()) }
    var products by remember { mutableStateOf<List<TrafficProduct>>(emptyList()) }
    var services by remember { mutableStateOf<List<MerchantServiceItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var toast by remember { mutableStateOf<String?>(null) }
    var creating by remember { mutableStateOf<TrafficProduct?>(null) }
    var pendingPay by remember { mutableStateOf<TrafficPayResult?>(null) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // -1 means no card is being dragged. Any other value is the index of the lifted card, which
    // gets offsetY and a raised zIndex.
    var draggingIndex by remember { mutableIntStateOf(-1) }
    var dragOffsetY by remember { mutableFloatStateOf(0f) }
    // This is a fixed figure, not the measured card height. Drag steps are computed from it, so
    // cards taller or shorter than 96dp will not follow the finger exactly. At density 2.75 it is
    // 264px.
    val rowHeightPx = with(LocalDensity.current) { 96.dp.toPx() }

    fun reload() {
        scope.launch {
            loading = true
            error = null
            runCatching {
                val p = api.trafficPlacements()
                val pr = api.trafficProducts()
                // If the services call fails, the result is an empty list instead of a failed
                // load. Placements or products failing fails the whole load.
                val s = runCatching { api.services("active") }.getOrElse { emptyList() }
                Triple(p, pr, s)
            }.onSuccess { (p, pr, s) ->
                placements = p
                products = pr
                services = s
            }.onFailure { error = it.message ?: "加载失败" }
            loading = false
        }
    }

    // The Unit key runs the first load once, when the screen first enters composition.
    LaunchedEffect(Unit) { reload() }

    fun persistOrder(next: List<TrafficPlacement>) {
        scope.launch {
            // The server receives the full id list in the new order, not just the moved item.
            runCatching { api.reorderTrafficPlacements(next.map { it.id }) }
                .onSuccess { toast = null }
                .onFailure {
                    // The toast also shows the success prompts and is cleared after a successful
                    // reorder.
                    toast = it.message ?: "排序保存失败"
                    reload()
                }
        }
    }

    fun move(from: Int, to: Int) {
        // Moves that do nothing or fall out of range are dropped before any request is sent.
        if (from == to || from !in placements.indices || to !in placements.indices) return
        // removeAt runs before add, so `to` is the index in the list after removal. Moving 0 to 2
        // in [A, B, C] gives [B, C, A].
        val next = placements.toMutableList().apply { add(to, removeAt(from)) }
        // The order is updated on screen before the server confirms it. If saving fails, reload()
        // replaces it with the server's order.
        placements = next
        persistOrder(next)
    }

    pendingPay?.let { result ->
        TrafficPayDialog(
            result = result,
            onDismiss = { pendingPay = null },
            onCheck = {
                scope.launch {
                    runCatching { api.trafficPaymentDetail(result.orderId) }
                        .onSuccess { detail ->
                            when (detail.status.lowercase()) {
                                "paid", "pending_review", "active" -> {
                                    pendingPay = null
                                    toast = "支付已完成，投放审核中"
                                    reload()
                                }
                                "cancelled", "expired" -> {
                                    pendingPay = null
                                    toast = "订单已取消或过期"
                                }
                                else -> toast = "尚未收到支付结果，请完成微信支付"
                            }
                        }
                        .onFailure { toast = it.message ?: "查询支付状态失败" }
                }
            },
        )
    }

    creating?.let { product ->
        TrafficCreateDialog(
            product = product,
            services = services,
            api = api,
            onDismiss = { creating = null },
            onConfirm = { title, serviceId, slot, cover, link ->
                scope.launch {
                    // A blank title is sent as null rather than an empty string.
                    runCatching {
                        api.createTrafficOrder(
                            productId = product.id,
                            serviceId = serviceId,
                            displaySlot = slot,
                            title = title.ifBlank { null },
                            coverUrl = cover,
                            targetUrl = link,
                        )
                    }
                        .onSuccess { order ->
                            creating = null
                            // The pay dialog opens only when the order is pending and also carries
                            // payment data. Otherwise the order is treated as submitted for
                            // review.
                            if (order.paymentPending && order.payment != null) {
                                pendingPay = order.payment
                                toast = "请完成微信扫码支付"
                            } else {
                                toast = "已提交，等待审核"
                            }
                            // The lists reload after every successful create, whether or not
                            // payment is still pending.
                            reload()
                        }
                        .onFailure { toast = it.message ?: "创建失败" }
                }
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("投放中心") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("返回") }
                },
                actions = {
                    TextButton(onClick = { scope.launch { reload() } }) { Text("刷新") }
                },
            )
        },
    ) { padding ->
        when {
            // The full-screen loading and error panes only appear while both lists are empty.
            // After the first successful load, later reloads keep the old lists on screen.
            loading && placements.isEmpty() && products.isEmpty() -> BoxLoading(Modifier.padding(padding))
            error != null && placements.isEmpty() && products.isEmpty() ->
                ErrorPane(error!!, Modifier.padding(padding)) { reload() }
            else -> {
                Column(Modifier.fillMaxSize().padding(padding)) {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        if (products.isNotEmpty()) {
                            item { Text("可购买位次", fontWeight = FontWeight.SemiBold) }
                            items(products, key = { "p-${it.id}" }) { product ->
                                Card(shape = RoundedCornerShape(12.dp)) {
                                    Row(
                                        Modifier.fillMaxWidth().padding(12.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Column(Modifier.weight(1f)) {
                                            Text(product.nameZh ?: surfaceLabel(product.surface))
                                            Text(
                                                surfaceLabel(product.surface),
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                style = MaterialTheme.typography.bodySmall,
                                            )
                                        }
                                        Text("¥${product.price ?: "—"}", fontWeight = FontWeight.SemiBold)
                                        // Buying is gated on the same flag as reordering.
                                        if (canReorder) {
                                            TextButton(onClick = { creating = product }) { Text("购买") }
                                        }
                                    }
                                }
                            }
                        }
                        item { Text("已投放", fontWeight = FontWeight.SemiBold) }
                        if (canReorder && placements.isNotEmpty()) {
                            item {
                                Text(
                                    "长按卡片拖动可调整顺序",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                        if (placements.isEmpty()) {
                            item {
                                Text(
                                    "暂无投放位，请从上方购买",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        } else {
                            // Keys are placement ids, so a card keeps its state and identity when
                            // its index changes during a drag.
                            itemsIndexed(placements, key = { _, it -> it.id }) { index, placement ->
                                val dragging = index == draggingIndex
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .offset {
                                            IntOffset(
                                                0,
                                                if (dragging) dragOffsetY.roundToInt() else 0,
                                            )
                                        }
                                        .zIndex(if (dragging) 1f else 0f),
                                    shape = RoundedCornerShape(12.dp),
                                ) {
                                    Column(
                                        Modifier
                                            .fillMaxWidth()
                                            .pointerInput(canReorder, placements) {
                                                if (!canReorder) return@pointerInput
                                                detectDragGesturesAfterLongPress(
                                                    onDragStart = {
                                                        draggingIndex = index
                                                        dragOffsetY = 0f
                                                    },
                                                    onDragEnd = {
                                                        draggingIndex = -1
                                                        dragOffsetY = 0f
                                                    },
                                                    onDrag = { change, dragAmount ->
                                                        change.consume()
                                                        dragOffsetY += dragAmount.y
                                                        // Move the row once the drag has covered whole row heights.
                                                        val steps = (dragOffsetY / rowHeightPx).roundToInt()
                                                        if (steps != 0) {
                                                            // The target row is clamped to the list, so dragging
                                                            // past either end stops at the first or last row.
                                                            // roundToInt moves the row once the offset passes
                                                            // half a row height. At density 2, a row is 192px,
                                                            // and a 100px drag gives 100/192 = 0.52, which
                                                            // rounds to 1 step.
                                                            val newIndex = (index + steps)
                                                                .coerceIn(0, placements.lastIndex)
                                                            if (newIndex != index) {
                                                                // The distance of the rows already passed is
                                                                // subtracted so the card stays under the finger
                                                                // after the list reorders. With 192px rows and a
                                                                // 200px drag, one step leaves 200 - 192 = 8px.
                                                                dragOffsetY -= (newIndex - index) * rowHeightPx
                                                                move(index, newIndex)
                                                            }
                                                        }
                                                    },
                                                )
                                            }
                                            .padding(12.dp),
                                        verticalArrangement = Arrangement.spacedBy(8.dp),
                                    ) {
                                        Text(
                                            placement.title ?: placement.productName ?: placement.surface ?: "—",
                                            fontWeight = FontWeight.SemiBold,
                                        )
                                        Text(
                                            "${surfaceLabel(placement.surface)} · ${statusLabel(placement.status)}",
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                        if (!placement.serviceTitle.isNullOrBlank()) {
                                            Text(
                                                "服务：${placement.serviceTitle}",
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                style = MaterialTheme.typography.bodySmall,
                                            )
                                        }
                                        if (canReorder && placements.size > 1) {
                                            Text(
                                                "☰ 长按拖动排序（已自动保存）",
                                                style = MaterialTheme.typography.labelSmall,
                                                color = MaterialTheme.colorScheme.outline,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The toast sits below the list in the error color and stays until something
                    // replaces or clears it.
                    toast?.let {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.error,
                            modifier = Modifier.padding(16.dp),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun TrafficPayDialog(
    result: TrafficPayResult,
    onDismiss: () -> Unit,
    onCheck: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("微信支付") },
        text = {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                result.amountYuan?.let {
                    // The amount is shown with exactly two decimals, so 12.5 is shown as ¥12.50.
                    Text("¥${"%.2f".format(it)}", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineSmall)
                }
                Text("请使用微信扫一扫完成支付", style = MaterialTheme.typography.bodySmall)
                // A QR image takes priority. The code link text is shown only when there is no
                // usable image. With neither, only the amount and the prompt appear.
                result.qrImageDataUrl?.takeIf { it.isNotBlank() }?.let { dataUrl ->
                    AsyncImage(
                        model = dataUrl,
                        contentDescription = "支付二维码",
                        modifier = Modifier.size(220.dp),
                        contentScale = ContentScale.Fit,
                    )
                } ?: result.codeUrl?.takeIf { it.isNotBlank() }?.let {
                    Text("请在微信中打开扫码链接完成支付", style = MaterialTheme.typography.bodySmall)
                    Text(it, style = MaterialTheme.typography.labelSmall)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onCheck) { Text("我已支付，查询状态") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

@Composable
private fun TrafficCreateDialog(
    product: TrafficProduct,
    services: List<MerchantServiceItem>,
    api: MerchantConsoleApi,
    onDismiss: () -> Unit,
    onConfirm: (String, Int?, Int?, String?, String?) -> Unit,
) {
    // This state lives inside the dialog. Closing it and opening it again for another product
    // starts with empty fields.
    var selectedService by remember { mutableStateOf<Int?>(null) }
    var title by remember { mutableStateOf("") }
    var slotRaw by remember { mutableStateOf("") }
    var link by remember { mutableStateOf("") }
    var coverUrl by remember { mutableStateOf("") }
    // These three sets decide which fields the dialog shows. A surface can be in several sets, and
    // a surface in none of them shows only the title field.
    val needService = product.surface in serviceRequired
    val allowSlot = product.surface in slotSurfaces
    val showCover = product.surface in coverSurfaces
    // A service must be chosen only for surfaces in serviceRequired. Other surfaces can be
    // submitted with serviceId null.
    val canSubmit = !needService || selectedService != null
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("创建投放订单") },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(product.nameZh ?: surfaceLabel(product.surface))
                Text(
                    "¥${product.price ?: "—"} · ${surfaceLabel(product.surface)}",
                    style = MaterialTheme.typography.bodySmall,
                )
                if (needService) {
                    // Services come from the active list, which is empty if that call failed. In
                    // that case, a required-service order cannot be submitted.
                    if (services.isEmpty()) {
                        Text("暂无服务，请先创建服务", color = MaterialTheme.colorScheme.error)
                    } else {
                        Text("绑定服务（必选）", style = MaterialTheme.typography.labelMedium)
                        Text(
                            "上传封面优先；未上传则用服务封面",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Only the first 12 services can be chosen here.
                        services.take(12).forEach { s ->
                            TextButton(
                                onClick = { selectedService = s.id },
                            ) {
                                Text(
                                    "${if (selectedService == s.id) "✓ " else ""}#${s.id} ${s.title}",
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                }
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("展示标题（可选）") },
                )
                if (showCover) {
                    Text(
                        coverHint(product.surface),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    MediaImageField(
                        api = api,
                        label = "封面图（相册，按比例裁切）",
                        value = coverUrl,
                        onValueChange = { coverUrl = it },
                        folder = "gallery",
                        aspectRatio = coverAspectRatio(product.surface),
                    )
                    OutlinedTextField(
                        value = link,
                        onValueChange = { link = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("跳转链接（可选）") },
                        singleLine = true,
                    )
                }
                if (allowSlot) {
                    OutlinedTextField(
                        value = slotRaw,
                        onValueChange = { v -> slotRaw = v.filter { it.isDigit() }.take(2) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("展示位序 1–99（可选）") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(
                        title,
                        selectedService,
                        slotRaw.toIntOrNull(),
                        coverUrl.ifBlank { null },
                        link.ifBlank { null },
                    )
                },
                enabled = canSubmit,
            ) { Text("提交") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

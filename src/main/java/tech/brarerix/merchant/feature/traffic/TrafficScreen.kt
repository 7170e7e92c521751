/*
 * Shows the traffic products a merchant can buy and the merchant's existing placements, with
 * dialogs for creating an order and for paying by QR code. The screen keeps its state in
 * remembered MutableState holders. It hands those holders, not the delegates, to the top-level
 * helpers and action objects, so that reload, move and the actions write the same lists the UI
 * reads. Data enters through reload, which fetches placements, products and active services.
 * Buttons either set the creating or pendingPay holder, which opens a dialog, or invoke an action.
 * A long-press drag reorders rows locally, and move then saves the full id order, reloading the
 * server's order if the save fails. The surface-key sets and label functions decide which fields
 * the create dialog offers and how keys and statuses are shown.
 */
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
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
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
import kotlinx.coroutines.CoroutineScope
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
 * Surfaces whose create dialog requires a bound service. For these, canSubmit stays false until a
 * service is picked.
 */
private val serviceRequired = setOf(
    "segment_booking",
    "service_catalog_nearby",
    "homepage_featured_services",
    "homepage_banners",
    "homepage_flash_sales",
)

/**
 * Surfaces for which the create dialog offers the optional slot position field;
 * homepage_featured_services is here but not in coverSurfaces.
 */
private val slotSurfaces = setOf(
    "homepage_featured_services",
    "homepage_hot_templates",
    "homepage_banners",
    "homepage_flash_sales",
)

/**
 * Surfaces that show the cover hint, the cover image picker and the link field. Each key here has
 * a non-null ratio in coverAspectRatio.
 */
private val coverSurfaces = setOf(
    "homepage_banners",
    "homepage_flash_sales",
    "homepage_hot_templates",
)

/**
 * Width over height for the cover crop: 3:2 gives 1.5 and 9:16 gives 0.5625. Null is returned only
 * for keys outside coverSurfaces.
 */
private fun coverAspectRatio(surface: String?): Float? = when (surface) {
    "homepage_banners" -> 3f / 2f
    "homepage_flash_sales", "homepage_hot_templates" -> 9f / 16f
    else -> null
}

/**
 * The ratio named in each hint matches coverAspectRatio for the same key, so a new cover surface
 * needs an entry in both.
 */
private fun coverHint(surface: String?): String = when (surface) {
    "homepage_banners" -> "封面可选；上传后按 3:2 裁切，不上传则用服务封面"
    "homepage_flash_sales", "homepage_hot_templates" -> "封面可选；上传后按 9:16 裁切，不上传则用服务封面"
    else -> "封面可选；不上传则用服务封面"
}

/**
 * An unknown key falls back to the raw key and null to a dash, so surfaces added on the server
 * still render.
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
 * Matching is case-insensitive through lowercase, but the fallback returns the original string
 * unchanged. "active" and "running" share one label.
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

/**
 * canReorder gates buying, the per-row submit, pay and mark-paid buttons, and the long-press drag;
 * with it false the screen is read-only.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrafficScreen(
    api: MerchantConsoleApi,
    canReorder: Boolean,
    onBack: () -> Unit,
) {
    // The holders are kept beside the delegates, so the action classes of this package can write
    // the same state.
    val placementsState = remember { mutableStateOf<List<TrafficPlacement>>(emptyList()) }
    val productsState = remember { mutableStateOf<List<TrafficProduct>>(emptyList()) }
    val servicesState = remember { mutableStateOf<List<MerchantServiceItem>>(emptyList()) }
    val loadingState = remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val toastState = remember { mutableStateOf<String?>(null) }
    // A non-null product opens TrafficCreateDialog for it; setting it back to null closes the
    // dialog.
    val creatingState = remember { mutableStateOf<TrafficProduct?>(null) }
    // A non-null pay result opens TrafficPayDialog; dismissing the dialog clears it.
    val pendingPayState = remember { mutableStateOf<TrafficPayResult?>(null) }
    var placements by placementsState
    // These four are read-only here; they change only through their holders, written by reload and
    // the action objects.
    val products by productsState
    val services by servicesState
    val loading by loadingState
    val error by errorState
    var toast by toastState
    var creating by creatingState
    var pendingPay by pendingPayState
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // -1 means no row is lifted. Otherwise this holds the lifted row's current index in
    // placements, and dragOffsetY holds its pixel shift from its laid-out position.
    val draggingIndexState = remember { mutableIntStateOf(-1) }
    val dragOffsetYState = remember { mutableFloatStateOf(0f) }
    val draggingIndex by draggingIndexState
    val dragOffsetY by dragOffsetYState
    // One row step in pixels at the current density, for example 288 px at density 3. It is the
    // step size passed to DragMoveHandler.
    val rowHeightPx = with(LocalDensity.current) { 96.dp.toPx() }

    // The seven-argument call resolves to the top-level reload, since this local function takes no
    // parameters; it binds the screen's own holders.
    fun reload() {
        reload(scope, loadingState, errorState, api, placementsState, productsState, servicesState)
    }

    // Keyed on Unit, so the first load runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    // The dialog stays shown for as long as pendingPay holds this result.
    pendingPay?.let { result ->
        TrafficPayDialog(
            result = result,
            onDismiss = { pendingPay = null },
            onCheck = remember(result) {
                // Keyed on result, so a new check action is built only when a different payment
                // result arrives. The onCheck reference stays the same across recompositions.
                CheckPayStatusAction(scope, result, api, pendingPayState, toastState, loadingState, errorState, placementsState, productsState, servicesState)
            },
        )
    }

    // The dialog stays shown while creating holds a product; cancelling sets it to null.
    creating?.let { product ->
        TrafficCreateDialog(
            product = product,
            services = services,
            api = api,
            onDismiss = { creating = null },
            // Creates the placement, submits a draft and asks for payment (CreateAndPayTask).
            onConfirm = remember(product) {
                // Keyed on product, so the confirm callback is rebuilt only when a different
                // product is being bought.
                CreateAndPayAction(scope, api, product, creatingState, loadingState, errorState, placementsState, productsState, servicesState, pendingPayState, toastState)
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
            // The full-screen spinner shows only while nothing is loaded yet. A later reload keeps
            // existing rows visible instead of blanking them.
            loading && placements.isEmpty() && products.isEmpty() -> BoxLoading(Modifier.padding(padding))
            // Likewise, the error pane replaces the content only when both lists are empty. Its
            // retry calls reload; after data exists, a load error does not hide the list.
            error != null && placements.isEmpty() && products.isEmpty() ->
                ErrorPane(error!!, Modifier.padding(padding)) { reload() }
            else -> {
                // The list takes the remaining height through weight(1f), which leaves room for
                // the toast line under it.
                Column(Modifier.fillMaxSize().padding(padding)) {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The whole purchasable section, header included, is omitted when there
                        // are no products.
                        if (products.isNotEmpty()) {
                            item { Text("可购买位次", fontWeight = FontWeight.SemiBold) }
                            // The "p-" prefix keeps product keys distinct from the placement keys,
                            // which use the bare id in the same LazyColumn.
                            items(products, key = { "p-${it.id}" }) { product ->
                                Card(shape = RoundedCornerShape(12.dp)) {
                                    Row(
                                        Modifier.fillMaxWidth().padding(12.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Column(Modifier.weight(1f)) {
                                            // Without nameZh, the title falls back to the surface
                                            // label, so both lines can show the same text.
                                            Text(product.nameZh ?: surfaceLabel(product.surface))
                                            Text(
                                                surfaceLabel(product.surface),
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                style = MaterialTheme.typography.bodySmall,
                                            )
                                        }
                                        // A missing price renders as a dash after the currency
                                        // sign.
                                        Text("¥${product.price ?: "—"}", fontWeight = FontWeight.SemiBold)
                                        if (canReorder) {
                                            // Buying only sets creating; the order is placed from
                                            // the dialog's confirm button.
                                            TextButton(onClick = { creating = product }) { Text("购买") }
                                        }
                                    }
                                }
                            }
                        }
                        item { Text("已投放", fontWeight = FontWeight.SemiBold) }
                        // The drag hint appears only when reordering is allowed and there is at
                        // least one row to drag.
                        if (canReorder && placements.isNotEmpty()) {
                            item {
                                Text(
                                    "长按卡片拖动可调整顺序",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                        // With no placements, a single hint row takes the place of the list.
                        if (placements.isEmpty()) {
                            item {
                                Text(
                                    "暂无投放位，请从上方购买",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        } else {
                            // Keying rows by placement id keeps each row's state, including its
                            // pointerInput gesture, attached to the same placement when the list
                            // is reordered. Only the index changes.
                            itemsIndexed(placements, key = { _, it -> it.id }) { index, placement ->
                                val dragging = index == draggingIndex
                                // The gesture outlives moves of its row, so a drag starts from the
                                // row's index at that moment.
                                val currentIndex by rememberUpdatedState(index)
                                // The offset lambda reads dragOffsetY during placement, so only
                                // the lifted row shifts. zIndex 1 draws that row above its
                                // neighbours while it overlaps them.
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .offset {
                                            // The offset is rounded to whole pixels, for example
                                            // 40.6 becomes 41. Rows that are not lifted stay at 0.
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
                                            .pointerInput(canReorder, placement.id) {
                                                // The gesture block restarts when canReorder or the
                                                // placement id changes. With canReorder false it
                                                // returns at once, and no drag is detected.
                                                if (!canReorder) return@pointerInput
                                                // Moves follow the lifted row through draggingIndex
                                                // (DragMoveHandler), whole row heights at a time.
                                                detectDragGesturesAfterLongPress(
                                                    onDragStart = { DragStartHandler(currentIndex, draggingIndexState, dragOffsetYState)(it) },
                                                    onDragEnd = DragEndHandler(draggingIndexState, dragOffsetYState),
                                                    onDragCancel = DragCancelHandler(draggingIndexState, dragOffsetYState),
                                                    onDrag = DragMoveHandler(
                                                        rowHeightPx, dragOffsetYState, draggingIndexState, placementsState, scope, api,
                                                        toastState, loadingState, errorState, productsState, servicesState,
                                                    ),
                                                )
                                            }
                                            .padding(12.dp),
                                        verticalArrangement = Arrangement.spacedBy(8.dp),
                                    ) {
                                        // The title falls back from titleZh to productName, then
                                        // to the raw surface key, then to a dash.
                                        Text(
                                            placement.titleZh ?: placement.productName ?: placement.surface ?: "—",
                                            fontWeight = FontWeight.SemiBold,
                                        )
                                        // The surface label and the status label are joined on one
                                        // secondary line.
                                        Text(
                                            "${surfaceLabel(placement.surface)} · ${statusLabel(placement.status)}",
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                        // The service line is skipped when serviceTitle is null,
                                        // empty or whitespace.
                                        if (!placement.serviceTitle.isNullOrBlank()) {
                                            Text(
                                                "服务：${placement.serviceTitle}",
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                style = MaterialTheme.typography.bodySmall,
                                            )
                                        }
                                        // A draft is submitted; an unpaid order is paid by QR or
                                        // marked paid once paid offline.
                                        if (canReorder && (placement.status == "draft" || (placement.status == "pending_payment" && placement.isPaid != true))) {
                                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                                // Submit is offered only for drafts.
                                                if (placement.status == "draft") {
                                                    TextButton(onClick = remember(placement) {
                                                        SubmitPlacementAction(scope, api, placement, loadingState, errorState, placementsState, productsState, servicesState, toastState)
                                                    }) { Text("提交") }
                                                }
                                                // Pay is offered for drafts and for unpaid
                                                // pending_payment rows alike.
                                                TextButton(onClick = remember(placement) {
                                                    PayPlacementAction(scope, placement, api, loadingState, errorState, placementsState, productsState, servicesState, pendingPayState, toastState)
                                                }) { Text("去支付") }
                                                // Mark paid is offered only for pending_payment
                                                // rows, which the enclosing check has already
                                                // limited to those with isPaid not true.
                                                if (placement.status == "pending_payment") {
                                                    TextButton(onClick = remember(placement) {
                                                        MarkPaidAction(scope, api, placement, loadingState, errorState, placementsState, productsState, servicesState, toastState)
                                                    }) { Text("标记已支付") }
                                                }
                                            }
                                        }
                                        // The reorder hint shows only when there is more than one
                                        // row to order.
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
                    // The toast text is shown in the error colour under the list. move clears it
                    // after a successful save.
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

/**
 * Presents one payment result: the amount, then a QR image or a payment link. Confirming runs
 * onCheck.
 */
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
                // The amount is formatted to two decimals with the default locale, for example
                // 12.5 becomes ¥12.50. There is no amount line when amountYuan is null.
                result.amountYuan?.let {
                    Text("¥${"%.2f".format(it)}", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineSmall)
                }
                Text("请使用微信扫一扫完成支付", style = MaterialTheme.typography.bodySmall)
                // The QR image wins. Because AsyncImage's let yields Unit, the elvis branch with
                // codeUrl runs only when qrImageDataUrl is null or blank. With neither, only the
                // instruction text shows.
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

/**
 * onConfirm receives, in order: the title as typed, the selected service id, the parsed slot, the
 * cover URL and the link, with a blank cover or link sent as null.
 */
@Composable
private fun TrafficCreateDialog(
    product: TrafficProduct,
    services: List<MerchantServiceItem>,
    api: MerchantConsoleApi,
    onDismiss: () -> Unit,
    onConfirm: (String, Int?, Int?, String?, String?) -> Unit,
) {
    // The fields are remembered with the dialog's own composition. Dismissing removes the dialog,
    // so the next opening starts empty.
    var selectedService by remember { mutableStateOf<Int?>(null) }
    var title by remember { mutableStateOf("") }
    var slotRaw by remember { mutableStateOf("") }
    var link by remember { mutableStateOf("") }
    var coverUrl by remember { mutableStateOf("") }
    val needService = product.surface in serviceRequired
    val allowSlot = product.surface in slotSurfaces
    val showCover = product.surface in coverSurfaces
    // Surfaces that need no service can always be submitted. The others need a selectedService
    // before confirm is enabled.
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
                    // With no services, a required-service surface cannot be submitted, since
                    // selectedService stays null.
                    if (services.isEmpty()) {
                        Text("暂无服务，请先创建服务", color = MaterialTheme.colorScheme.error)
                    } else {
                        Text("绑定服务（必选）", style = MaterialTheme.typography.labelMedium)
                        Text(
                            "上传封面优先；未上传则用服务封面",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Only the first 12 services are listed. Tapping one replaces any earlier
                        // choice.
                        services.take(12).forEach { s ->
                            TextButton(
                                onClick = { selectedService = s.id },
                            ) {
                                // A check mark prefixes the service whose id equals
                                // selectedService.
                                Text(
                                    "${if (selectedService == s.id) "✓ " else ""}#${s.id} ${s.displayName}",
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
                    // Whatever URL the field reports through onUrlChange becomes coverUrl; the
                    // crop ratio comes from the product's surface.
                    MediaImageField(
                        api = api,
                        label = "封面图（相册，按比例裁切）",
                        imageUrl = coverUrl,
                        onUrlChange = { coverUrl = it },
                        category = "gallery",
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
                        onValueChange = { v -> slotRaw = v.filter { it.isDigit() }.trimStart('0').take(2) },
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

/** Loads placements, products and the active services; a failed services call gives an empty list. */
internal fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    items: MutableState<List<TrafficPlacement>>,
    products: MutableState<List<TrafficProduct>>,
    services: MutableState<List<MerchantServiceItem>>,
) {
    // Work runs in a coroutine of scope, and the call returns at once. loading is raised and the
    // previous error is cleared before the fetch starts.
    scope.launch {
        loading.value = true
        error.value = null
        // Placements and products are fetched one after the other. If either throws, none of the
        // three lists is touched and only error is set.
        runCatching {
            val p = api.trafficPlacements()
            val pr = api.trafficProducts()
            // A services failure is caught here on its own, so it yields an empty list and never
            // fails the whole load.
            val s = runCatching { api.services("active") }.getOrElse { emptyList() }
            Triple(p, pr, s)
        }.onSuccess { (p, pr, s) ->
            items.value = p
            products.value = pr
            services.value = s
        }.onFailure { error.value = it.message ?: "加载失败" }
        // loading is cleared on both the success path and the failure path.
        loading.value = false
    }
}

/**
 * The extension takes its receiver as a first parameter on the JVM. That gives it the same JVM
 * signature as the top-level reload, so it needs its own JVM name.
 */
@JvmName("reloadIn")
internal fun CoroutineScope.reload(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    items: MutableState<List<TrafficPlacement>>,
    products: MutableState<List<TrafficProduct>>,
    services: MutableState<List<MerchantServiceItem>>,
) = reload(this, loading, error, api, items, products, services)

/** Moves one placement and saves the whole order; a failed save reloads the server's order. */
internal fun move(
    items: MutableState<List<TrafficPlacement>>,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    toast: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    products: MutableState<List<TrafficProduct>>,
    services: MutableState<List<MerchantServiceItem>>,
    fromIndex: Int,
    toIndex: Int,
) {
    val placements = items.value
    // Returns without a change for an unchanged index or any index outside the current list, for
    // example after a reload has shrunk it.
    if (fromIndex == toIndex || fromIndex !in placements.indices || toIndex !in placements.indices) return
    // The item is removed before it is reinserted, so toIndex refers to the shortened list. From 0
    // to 2, [A, B, C] becomes [B, C] and then [B, C, A].
    val next = placements.toMutableList().apply { add(toIndex, removeAt(fromIndex)) }
    // The new order is shown before the save, so the dragged row moves at once.
    items.value = next
    scope.launch {
        // The whole id list is sent rather than a single move. A successful save clears any
        // earlier toast.
        runCatching { api.reorderTrafficPlacements(next.map { it.id }) }
            .onSuccess { toast.value = null }
            .onFailure {
                toast.value = it.message ?: "排序保存失败"
                // On failure the toast shows the reason, and a reload replaces the local order
                // with the server's order.
                reload(scope, loading, error, api, items, products, services)
            }
    }
}

/**
 * These accessors read or write the drag, list and toast holders by value for callers outside
 * composition, without the delegates.
 */
internal fun setDraggingIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun getDraggingIndex(state: MutableIntState): Int = state.intValue

internal fun setDragOffsetY(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

internal fun getDragOffsetY(state: MutableFloatState): Float = state.floatValue

internal fun getItems(items: MutableState<List<TrafficPlacement>>): List<TrafficPlacement> = items.value

internal fun setToast(toast: MutableState<String?>, message: String?) {
    toast.value = message
}

/** Starts a placement, submits it and asks for payment (CreateAndPayTask) in [scope]. */
internal fun createAndPay(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    product: TrafficProduct,
    creating: MutableState<TrafficProduct?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    items: MutableState<List<TrafficPlacement>>,
    products: MutableState<List<TrafficProduct>>,
    services: MutableState<List<MerchantServiceItem>>,
    pendingPay: MutableState<TrafficPayResult?>,
    toast: MutableState<String?>,
    title: String?,
    serviceId: Int?,
    slot: Int?,
    cover: String?,
    link: String?,
) {
    // CreateAndPayTask is called inside a coroutine launched in scope and receives that same
    // scope. The dialog's inputs come after the product, in the order title, service, slot, cover
    // and link.
    scope.launch {
        CreateAndPayTask(api, product, title, serviceId, slot, cover, link, creating, scope, loading, error, items, products, services, pendingPay, toast)
    }
}

/** Asks for the payment status of [result]'s order (PayStatusCheck) in [scope]. */
internal fun checkPayStatus(
    scope: CoroutineScope,
    result: TrafficPayResult,
    api: MerchantConsoleApi,
    pendingPay: MutableState<TrafficPayResult?>,
    toast: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    items: MutableState<List<TrafficPlacement>>,
    products: MutableState<List<TrafficProduct>>,
    services: MutableState<List<MerchantServiceItem>>,
) {
    // The status check is built from the pay result and the screen's holders, then run inside a
    // coroutine launched in scope.
    scope.launch { PayStatusCheck(result, api, pendingPay, toast, scope, loading, error, items, products, services).run() }
}

/** Pays [item] by QR (PayPlacementOnlyAction) and opens the pay dialog. */
internal suspend fun payTrafficPlacement(
    api: MerchantConsoleApi,
    item: TrafficPlacement,
    pendingPay: MutableState<TrafficPayResult?>,
    toast: MutableState<String?>,
) {
    // As a suspend function, this must be called from a coroutine. It delegates to
    // PayPlacementOnlyAction with the pendingPay and toast holders.
    PayPlacementOnlyAction(api, item, pendingPay, toast).pay()
}

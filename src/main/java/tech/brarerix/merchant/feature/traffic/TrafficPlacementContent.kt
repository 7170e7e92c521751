/*
 * Renders one traffic placement row: a text column with title, status, a surface/slot/priority
 * line and a price/impression/click caption, plus, when canReorder is true, buttons chosen by
 * status and a drag handle. Buttons and drag gestures launch coroutines on the caller's scope that
 * call MerchantConsoleApi and write results into the caller-owned MutableState holders (items,
 * loading, error, toast, pendingPay, products, services). Most actions follow the same order: set
 * loading, run the main API call inside runCatching, reload products and services each in its own
 * runCatching, then clear loading. Drag state is kept in the shared draggingIndex and dragOffsetY,
 * which are reset to -1 and 0 when a drag ends or is cancelled.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DragHandle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.SetPlacementStatusReq
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * 单条投放卡片内容：标题、状态、位置信息与统计。
 *
 *  - 按钮集 by status (仅 canReorder 时显示):
 *      draft             -> [提交审核] + [提交并支付]
 *      pending_payment   -> [立即支付] + [删除] (未支付时)
 *  - 右侧拖拽手柄用于调整顺序 (仅 canReorder 时显示)
 */
@Composable
internal fun ColumnScope.TrafficPlacementCard(
    placement: TrafficPlacement,
    index: Int,
    canReorder: Boolean,
    draggingIndex: MutableIntState,
    dragOffsetY: MutableFloatState,
    rowHeightPx: Float,
    items: MutableState<List<TrafficPlacement>>,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    toast: MutableState<String>,
    pendingPay: MutableState<TrafficPayResult?>,
    products: MutableState<List<TrafficProduct>>,
    services: MutableState<List<MerchantServiceItem>>,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
) {
    // The text column has weight 1f, so it takes the width left over and keeps the drag handle at
    // the right edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // ifBlank { null } turns a blank title into null, so the Elvis fallback covers both a
            // null title and a blank one.
            Text(
                // 标题为空白时退回到投放位名称
                text = placement.titleZh?.ifBlank { null } ?: surfaceLabel(placement.surface),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = statusLabel(placement.status),
                style = MaterialTheme.typography.labelMedium,
            )
            // The surface label always comes first. Slot is added only when it is positive and
            // priority only when it is non-null, so slot 3 with priority 5 gives "label · 坑位 3 ·
            // 优先级 5", and slot 0 with a null priority gives just the label.
            val parts = mutableListOf(surfaceLabel(placement.surface))
            val sl = placement.slot
            if (sl != null && sl > 0) {
                parts += "坑位 $sl"
            }
            val pri = placement.priority
            if (pri != null) {
                parts += "优先级 $pri"
            }
            val metaExtras = parts.joinToString(" · ")
            Text(
                text = metaExtras,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            )
            // Missing values still render: with no price and no counts the caption reads "¥— · 曝光
            // 0 · 点击 0".
            val price = placement.quotedPrice ?: "—"
            val imp = placement.impressionCount ?: 0
            val clk = placement.clickCount ?: 0
            val cap = "¥$price · 曝光 $imp · 点击 $clk"
            Text(
                text = cap,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
            )

            // Buttons appear only for a draft or an unpaid pending_payment placement. Any other
            // status leaves this row empty.
            if (canReorder) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    if (placement.status == "draft") {
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    // loading is cleared at the end whatever happens, because the
                                    // main call and each refresh are wrapped in their own
                                    // runCatching.
                                    loading.value = true
                                    runCatching {
                                        val updated = api.setPlacementStatus(
                                            placement.id,
                                            SetPlacementStatusReq(status = "pending_review"),
                                        )
                                        // The updated placement is read from data first and then
                                        // from the top level of the response.
                                        val repl = updated.data?.placement ?: updated.placement
                                        // success and ok count as failure only when they are
                                        // explicitly false, so null passes. The returned row
                                        // replaces the item with the same id, and the list stays
                                        // unchanged if no id matches.
                                        if (repl != null && updated.success != false && updated.ok != false) {
                                            items.value = items.value.map { if (it.id == repl.id) repl else it }
                                            toast.value = "已提交审核"
                                        } else {
                                            error.value = updated.error ?: "提交失败"
                                        }
                                    }.onFailure { error.value = it.message ?: "提交失败" }
                                    // Refresh failures are swallowed and the previous products or
                                    // services values are kept.
                                    runCatching { products.value = api.trafficProducts().data ?: emptyList() }
                                    runCatching { services.value = api.serviceItems().data ?: emptyList() }
                                    loading.value = false
                                }
                            },
                        ) {
                            Text("提交审核")
                        }
                        // Moves the draft to pending_payment and, only if that succeeds, requests
                        // payment straight away with the id from the returned placement.
                        Button(
                            onClick = {
                                scope.launch {
                                    loading.value = true
                                    runCatching {
                                        val updated = api.setPlacementStatus(
                                            placement.id,
                                            SetPlacementStatusReq(status = "pending_payment"),
                                        )
                                        val repl = updated.data?.placement ?: updated.placement
                                        if (repl != null && updated.success != false && updated.ok != false) {
                                            items.value = items.value.map { if (it.id == repl.id) repl else it }
                                            // 提交后直接拉起支付确认
                                            val body = api.payPlacement(repl.id)
                                            val result = body.data
                                            // A payment refusal goes to toast rather than error. A
                                            // thrown payment call falls to the outer onFailure and
                                            // is shown as a submit error.
                                            if (body.success && result != null) {
                                                pendingPay.value = result
                                            } else {
                                                toast.value = body.error ?: "支付失败"
                                            }
                                        } else {
                                            error.value = updated.error ?: "提交失败"
                                        }
                                    }.onFailure { error.value = it.message ?: "提交失败" }
                                    runCatching { products.value = api.trafficProducts().data ?: emptyList() }
                                    runCatching { services.value = api.serviceItems().data ?: emptyList() }
                                    loading.value = false
                                }
                            },
                        ) {
                            Text("提交并支付")
                        }
                    }
                    // A null isPaid counts as unpaid, so the row shows pay and delete unless
                    // isPaid is true.
                    if (placement.status == "pending_payment" && placement.isPaid != true) {
                        // 结果写入 pendingPay，由外层弹出支付确认
                        Button(
                            onClick = {
                                scope.launch {
                                    // This action does not toggle loading or refresh products and
                                    // services, and its exceptions go to toast rather than error.
                                    runCatching {
                                        val body = api.payPlacement(placement.id)
                                        val result = body.data
                                        if (body.success && result != null) {
                                            pendingPay.value = result
                                        } else {
                                            toast.value = body.error ?: "支付失败"
                                        }
                                    }.onFailure { toast.value = it.message ?: "支付失败" }
                                }
                            },
                        ) {
                            Text("立即支付")
                        }
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    loading.value = true
                                    runCatching {
                                        // The row is removed from the local list by id only when
                                        // the delete call reports success.
                                        val dbody = api.deletePlacement(placement.id)
                                        if (dbody.success) {
                                            items.value = items.value.filterNot { it.id == placement.id }
                                            toast.value = "已取消"
                                        } else error.value = dbody.error ?: "删除失败"
                                    }.onFailure { error.value = it.message ?: "删除失败" }
                                    runCatching { products.value = api.trafficProducts().data ?: emptyList() }
                                    runCatching { services.value = api.serviceItems().data ?: emptyList() }
                                    loading.value = false
                                }
                            },
                        ) {
                            Text("删除")
                        }
                    }
                }
            }
        }

        // 拖拽手柄，仅 canReorder 时显示
        if (canReorder) {
            Icon(
                imageVector = Icons.Outlined.DragHandle,
                contentDescription = stringResource(R.string.traffic_drag_handle),
                modifier = Modifier.pointerInput(index, items.value.size) {
                    // total is the drag distance measured from the row's current slot, and it is
                    // reduced each time the row moves.
                    var total = 0f
                    detectDragGestures(
                        onDragStart = {
                            draggingIndex.intValue = index
                            dragOffsetY.floatValue = 0f
                            total = 0f
                        },
                        onDrag = { change, drag ->
                            change.consume()
                            total += drag.y
                            dragOffsetY.floatValue = total
                            if (rowHeightPx > 0f) {
                                // 累计位移超过一行高度时与相邻行交换
                                val rows = (total / rowHeightPx).roundToInt()
                                // src comes from draggingIndex rather than index, because after a
                                // swap draggingIndex holds the new position while the captured
                                // index does not change.
                                val src = draggingIndex.intValue
                                val size = items.value.size
                                if (rows != 0 && src in 0 until size) {
                                    // Example with rowHeightPx 60, src 1 and size 3: total 95
                                    // gives rows = round(1.58) = 2, and target = 3 is clamped to
                                    // 2. Because roundToInt is used, a move starts once the drag
                                    // passes half a row.
                                    val target = (src + rows).coerceIn(0, size - 1)
                                    if (target != src) {
                                        items.value = items.value.toMutableList().apply {
                                            // removeAt runs first, so add inserts at target in the
                                            // already shortened list, which shifts the element one
                                            // slot at a time in either direction.
                                            add(target, removeAt(src))
                                        }
                                        // Continuing the example, total becomes 95 − 60 = 35, so
                                        // the row stays under the finger. The next event with 35
                                        // rounds to 1 but is clamped to 2 == src, so nothing
                                        // moves.
                                        total -= (target - src) * rowHeightPx
                                        dragOffsetY.floatValue = total
                                        // Later drag events move the element from its new
                                        // position.
                                        draggingIndex.intValue = target
                                    }
                                }
                            }
                        },
                        onDragEnd = {
                            val reordered = items.value
                                .filter { it.status == "pending_payment" && it.isPaid != true }
                            draggingIndex.intValue = -1
                            dragOffsetY.floatValue = 0f
                            scope.launch {
                                // Only unpaid pending_payment placements are sent, one by one in
                                // their current list order. Each request carries the placement's
                                // own status, notes "reorder" and its surface.
                                loading.value = true
                                runCatching {
                                    // status!! cannot fail here, because the filter kept only
                                    // items whose status equals "pending_payment".
                                    reordered.forEach { p ->
                                        val updated = api.setPlacementStatus(
                                            p.id,
                                            SetPlacementStatusReq(
                                                status = p.status!!,
                                                notes = "reorder",
                                                surface = p.surface,
                                            ),
                                        )
                                        // An explicit false stops the loop by throwing, so
                                        // requests already sent are not rolled back, and onFailure
                                        // reports the error.
                                        if (updated.success == false || updated.ok == false) {
                                            throw IllegalStateException(updated.error ?: "排序失败")
                                        }
                                    }
                                    // Reached only when every request passes, including when no
                                    // item matched the filter.
                                    toast.value = "顺序已更新"
                                }.onFailure {
                                    error.value = it.message ?: "排序失败"
                                }
                                // The refreshes run whether the reorder requests succeeded or
                                // failed.
                                runCatching { products.value = api.trafficProducts().data ?: emptyList() }
                                runCatching { services.value = api.serviceItems().data ?: emptyList() }
                                loading.value = false
                            }
                        },
                        onDragCancel = { draggingIndex.intValue = -1; dragOffsetY.floatValue = 0f },
                    )
                },
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f),
            )
        }
    }
}

/*
 * Performs the same stage update as updateEventRunStage, but after it stores the returned payload
 * it also calls onReloadOrder so the caller can refresh the order.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.EventRunPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun updateEventRunStageAndReload(
    busy: MutableState<Boolean>,
    api: MerchantConsoleApi,
    orderId: Int,
    stage: String,
    onReloadOrder: () -> Unit,
    eventRun: MutableState<EventRunPayload>,
    onShowMessage: (String) -> Unit,
) {
    busy.value = true
    runCatching {
        api.updateOrderEventRunStage(orderId, stage)
    }.onSuccess {
        // The payload is stored before the reload callback runs, so anything the callback reads
        // already sees the new stage; onReloadOrder is not called when the update fails.
        eventRun.value = it
        onReloadOrder()
    }.onFailure { onShowMessage(it.message ?: "环节更新失败") }
    // busy is cleared only after onReloadOrder has returned, or right after the failure message.
    busy.value = false
}

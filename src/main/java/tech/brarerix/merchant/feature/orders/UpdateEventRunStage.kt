/*
 * Asks the API to move an order's event run to the given stage and, on success, replaces eventRun
 * with the payload the API returns; busy is set while the call runs.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.EventRunPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun updateEventRunStage(
    busy: MutableState<Boolean>,
    api: MerchantConsoleApi,
    orderId: Int,
    stage: String,
    eventRun: MutableState<EventRunPayload>,
    onShowMessage: (String) -> Unit,
) {
    busy.value = true
    // Failures are not rethrown. The exception message, or a fallback text if it has none, goes to
    // onShowMessage, and eventRun keeps its previous value.
    runCatching {
        api.updateOrderEventRunStage(orderId, stage)
    }.onSuccess { eventRun.value = it }.onFailure { onShowMessage(it.message ?: "环节更新失败") }
    busy.value = false
}

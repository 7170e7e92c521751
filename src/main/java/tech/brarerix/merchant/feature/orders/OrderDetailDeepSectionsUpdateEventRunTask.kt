/*
 * Sends the next value for an event run task and replaces the stored event run payload with the
 * returned one; on failure the old payload stays and a message is shown.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.EventRunPayload

suspend fun updateEventRunTask(
    busy: androidx.compose.runtime.MutableState<Boolean>,
    api: tech.brarerix.merchant.core.network.MerchantConsoleApi,
    task: tech.brarerix.merchant.core.models.EventRunTaskItem,
    next: String,
    eventRun: MutableState<EventRunPayload?>,
    onShowMessage: (String) -> Unit,
) {
    busy.value = true
    runCatching { api.updateEventRunTask(task.id, next) }
        .onSuccess { eventRun.value = it }
        .onFailure { onShowMessage(it.message ?: "任务更新失败") }
    busy.value = false
}

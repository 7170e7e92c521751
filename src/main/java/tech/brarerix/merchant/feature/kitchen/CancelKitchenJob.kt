/*
 * Cancels one kitchen print job through the console API and reports the outcome in actionMsg. It
 * suspends in the caller's coroutine. Only a successful cancel goes on to reloadQueue, which
 * receives the scope and the loading, error and queue states.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.KitchenPrintQueueItem
import tech.brarerix.merchant.core.models.KitchenPrintQueuePayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun cancelKitchenJob(
    actionMsg: MutableState<String?>,
    api: MerchantConsoleApi,
    job: KitchenPrintQueueItem,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    queue: MutableState<KitchenPrintQueuePayload?>,
) {
    // Clearing first removes the previous action's message while the request runs.
    actionMsg.value = null
    runCatching {
        api.cancelKitchenPrintJob(job.jobId)
    }.onSuccess {
        actionMsg.value = "已取消"
        reloadQueue(scope, loading, error, api, queue)
    }.onFailure {
        actionMsg.value = it.message
    }
}

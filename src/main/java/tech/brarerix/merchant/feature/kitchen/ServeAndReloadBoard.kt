/*
 * Serves every kitchen ticket that matches the board's current status and station filters in one
 * API call. It reports the outcome through a shared message state and, on success, reloads the
 * board with the same filter states.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import tech.brarerix.merchant.core.models.KitchenStationRecord
import tech.brarerix.merchant.core.models.KitchenTicketRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

private suspend fun serveAndReloadBoard(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    actionMsg: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    statusIndex: MutableIntState,
    stationIndex: MutableIntState,
    stationOptions: List<KitchenStationRecord>,
    tickets: MutableState<List<KitchenTicketRecord>>,
    stations: MutableState<List<KitchenStationRecord>>,
) {
    // The old message is cleared before the suspending call, so an earlier result is not shown
    // while the request runs.
    actionMsg.value = null
    // An out-of-range index, such as -1, makes getOrNull return null, which becomes an empty
    // string here and null in the request.
    val currentStatus = statusFilters.getOrNull(statusIndex.intValue)?.value.orEmpty()
    val stationCode = stationOptions.getOrNull(stationIndex.intValue)?.code.orEmpty()
    runCatching {
        api.bulkServeKitchenTickets(
            currentStatus.ifBlank { null },
            stationCode.ifBlank { null },
        )
    }.onSuccess { result ->
        actionMsg.value = if (result.servedCount > 0) {
            "已出菜 ${result.servedCount} 单"
        } else {
            "当前筛选下没有可出菜的送厨单"
        }
        // The reload runs even when servedCount is 0, but only after a success. On failure, the
        // board stays as it was and only the error's message, which may be null, is stored.
        reloadBoard(scope, stationOptions, loading, error, statusIndex, stationIndex, api, tickets, stations)
    }.onFailure { err -> actionMsg.value = err.message }
}

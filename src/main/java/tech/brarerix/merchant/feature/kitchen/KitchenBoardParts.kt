package tech.brarerix.merchant.feature.kitchen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.KitchenPrintQueuePayload
import tech.brarerix.merchant.core.models.KitchenPrintQueueSummary
import tech.brarerix.merchant.core.models.KitchenStationRecord
import tech.brarerix.merchant.core.models.KitchenTicketRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** One status chip of the kitchen board: the value sent to the server and its label. */
internal data class KitchenStatusFilter(val value: String, val label: String)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BackTopBar(title: String, onBack: () -> Unit) {
    TopAppBar(title = { Text(title) }, navigationIcon = { NavigationIconContent(onBack)() })
}

@Composable
internal fun LazyItemScope.PrintQueueSummary(summary: KitchenPrintQueueSummary?) {
    with(PrintQueueSummaryItem(summary)) { Item() }
}

/** Loads the tickets under the current status and station chips. */
internal fun reloadBoard(
    scope: CoroutineScope,
    stationOptions: List<KitchenStationRecord>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    statusIndex: MutableIntState,
    stationIndex: MutableIntState,
    api: MerchantConsoleApi,
    tickets: MutableState<List<KitchenTicketRecord>>,
    stations: MutableState<List<KitchenStationRecord>>,
) {
    scope.launch {
        loading.value = true; error.value = null
        // getOrNull falls back to "" (no filter) if the index is out of range for the list.
        val status = statusFilters.getOrNull(statusIndex.intValue)?.value ?: ""
        val station = stationOptions.getOrNull(stationIndex.intValue)?.code ?: ""
        // A blank filter value is sent as null, which queries without that filter. Index 0 of
        // either chip row maps to "" and therefore to no filter.
        runCatching { api.kitchenTickets(status.ifBlank { null }, station.ifBlank { null }) }
            .onSuccess {
                tickets.value = it.tickets
                // Stations are taken only from the first successful load. This keeps the chip
                // list fixed, so stationIndex keeps pointing at the same chip across later
                // filtered reloads. Replacing it on every response would shift the indices
                // under the selected chip.
                if (stations.value.isEmpty()) stations.value = it.stations
            }
            .onFailure { error.value = it.message ?: "加载失败" }
        loading.value = false
    }
}

internal fun reloadQueue(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    queue: MutableState<KitchenPrintQueuePayload?>,
) {
    scope.launch {
        // loading and error are shared with the board tab, so a queue load also drives the
        // board's spinner and error state.
        loading.value = true; error.value = null
        runCatching { api.kitchenPrintQueue() }
            .onSuccess { queue.value = it }
            .onFailure { error.value = it.message ?: "加载失败" }
        loading.value = false
    }
}

/** A ticket card's primary action: serve it. */
internal fun ticketPrimaryAction(
    scope: CoroutineScope,
    actionMsg: MutableState<String?>,
    api: MerchantConsoleApi,
    ticket: KitchenTicketRecord,
    stationOptions: List<KitchenStationRecord>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    statusIndex: MutableIntState,
    stationIndex: MutableIntState,
    tickets: MutableState<List<KitchenTicketRecord>>,
    stations: MutableState<List<KitchenStationRecord>>,
) = ServeTicketAction(scope, actionMsg, api, ticket, stationOptions, loading, error, statusIndex, stationIndex, tickets, stations)()

/** A ticket card's secondary action: reprint it. */
internal fun ticketSecondaryAction(
    scope: CoroutineScope,
    actionMsg: MutableState<String?>,
    api: MerchantConsoleApi,
    ticket: KitchenTicketRecord,
    stationOptions: List<KitchenStationRecord>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    statusIndex: MutableIntState,
    stationIndex: MutableIntState,
    tickets: MutableState<List<KitchenTicketRecord>>,
    stations: MutableState<List<KitchenStationRecord>>,
) = ReprintTicketAction(scope, actionMsg, api, ticket, stationOptions, loading, error, statusIndex, stationIndex, tickets, stations)()

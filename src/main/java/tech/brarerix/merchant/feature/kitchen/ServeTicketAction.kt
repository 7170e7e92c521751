/*
 * Marks one kitchen ticket as served through the console API, packaged as a () -> Unit so an
 * instance can act as a callback. The launched coroutine clears actionMsg and sends the "served"
 * patch. It then either sets a fixed confirmation and calls reloadBoard with the status and
 * station indices and lists, or shows the failure message.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.KitchenStationRecord
import tech.brarerix.merchant.core.models.KitchenTicketRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class ServeTicketAction(
    private val scope: CoroutineScope,
    private val actionMsg: MutableState<String?>,
    private val api: MerchantConsoleApi,
    private val ticket: KitchenTicketRecord,
    private val stationOptions: List<KitchenStationRecord>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val statusIndex: MutableIntState,
    private val stationIndex: MutableIntState,
    private val tickets: MutableState<List<KitchenTicketRecord>>,
    private val stations: MutableState<List<KitchenStationRecord>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            actionMsg.value = null
            runCatching {
                api.patchKitchenTicket(ticket.id, "served")
            }.onSuccess {
                actionMsg.value = "已出菜"
                reloadBoard(
                    scope, stationOptions, loading, error, statusIndex, stationIndex,
                    api, tickets, stations,
                )
            }.onFailure {
                // Throwable.message can be null, so a failure with no message leaves actionMsg
                // null, the same as the clear on entry.
                actionMsg.value = it.message
            }
        }
    }
}

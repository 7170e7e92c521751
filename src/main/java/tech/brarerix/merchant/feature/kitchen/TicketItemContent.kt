/*
 * Renders the ticket at a lazy-list index as a KitchenTicketCard and connects its two actions to
 * ticketPrimaryAction and ticketSecondaryAction. The class holds the API, the coroutine scope, the
 * station options and the shared board states. Both callbacks of each card receive this same set
 * along with that card's own record.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import tech.brarerix.merchant.core.models.KitchenStationRecord
import tech.brarerix.merchant.core.models.KitchenTicketRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

private class TicketItemContent(
    private val items: List<KitchenTicketRecord>,
    private val canWrite: Boolean,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val stationOptions: List<KitchenStationRecord>,
    private val actionMsg: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val statusIndex: MutableIntState,
    private val stationIndex: MutableIntState,
    private val tickets: MutableState<List<KitchenTicketRecord>>,
    private val stations: MutableState<List<KitchenStationRecord>>,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index is read straight from items, so the lazy list must be given this same list's
        // size, or the read throws.
        val record = items[index]
        // Both lambdas capture this record, so each card's callbacks act only on its own ticket;
        // canWrite is passed to the card unchanged.
        KitchenTicketCard(record, canWrite, {
            ticketPrimaryAction(
                scope,
                actionMsg,
                api,
                record,
                stationOptions,
                loading,
                error,
                statusIndex,
                stationIndex,
                tickets,
                stations,
            )
        }, {
            // It receives the same arguments as the primary action; only the called function
            // differs.
            ticketSecondaryAction(
                scope,
                actionMsg,
                api,
                record,
                stationOptions,
                loading,
                error,
                statusIndex,
                stationIndex,
                tickets,
                stations,
            )
        })
    }
}

/*
 * Draws one bookable resource as a clickable card in a lazy list and, on tap, loads that
 * resource's slots for the given day into state shared with the caller. The tap handler sets
 * selected first. It then launches a coroutine that clears slots, raises slotsLoading and calls
 * the API, and it publishes the outcome only if the selection has not moved on.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.BookableResourceItem
import tech.brarerix.merchant.core.models.BookingSlotItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@Composable
internal fun LazyItemScope.BookingResourceItemContent(
    index: Int,
    items: List<BookableResourceItem>,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    today: String,
    selected: MutableState<BookableResourceItem?>,
    slotsLoading: MutableState<Boolean>,
    slots: MutableState<List<BookingSlotItem>>,
) {
    // index must lie within items, or this lookup throws.
    val r = items[index]

    Card(
        modifier = Modifier.fillMaxWidth().clickable {
            onBookingResourceClick(r, scope, selected, slotsLoading, api, today, slots)
        },
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A null or blank nameZh falls back to name, so nameZh "  " shows name.
            Text(r.nameZh?.takeIf { it.isNotBlank() } ?: r.name, fontWeight = FontWeight.SemiBold)
            val st = if (r.isActive) "启用" else "已停用"
            Text(
                st,
                style = MaterialTheme.typography.labelSmall,
                color = if (r.isActive) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.error,
            )
            // The capacity line is left out entirely when capacity is null.
            r.capacity?.let { cap ->
                Text("容量 $cap 人", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Selects [r] and loads its slots of [today] for the dialog. */
internal fun onBookingResourceClick(
    r: BookableResourceItem,
    scope: CoroutineScope,
    selected: MutableState<BookableResourceItem?>,
    slotsLoading: MutableState<Boolean>,
    api: MerchantConsoleApi,
    today: String,
    slots: MutableState<List<BookingSlotItem>>,
) {
    selected.value = r
    scope.launch {
        // Slots are cleared before the request so that the previous resource's slots are not shown
        // under the new selection while loading.
        slotsLoading.value = true
        slots.value = emptyList()
        // runCatching keeps a failed request from escaping the coroutine, and on failure slots
        // stay empty.
        val result = runCatching { api.bookingSlots(today, r.id) }
        // A later tap on another resource now owns the slot state.
        if (selected.value.let { it != null && it != r }) return@launch
        result.onSuccess { slots.value = it }
        // Reached only while this resource is still selected or the selection is null, so a
        // superseded request leaves the loading flag to the newer one.
        slotsLoading.value = false
    }
}

package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Item content for the filter row: one filter chip per filter,
 * selected when it matches the current filter.
 */
internal class OrdersFilterChip(
    private val items: List<OrdersFilter>,
    private val filterState: MutableState<OrdersFilter>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val filter = items[index]
        // remember(filter) keeps one click lambda per filter across recompositions, so the chip
        // gets the same callback each time. Clicking only writes filterState; recomposition moves
        // the selection.
        FilterChip(
            selected = filterState.value == filter,
            onClick = remember(filter) { { filterState.value = filter } },
            label = { OrdersFilterChipLabel(filter) },
        )
    }
}

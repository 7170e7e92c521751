package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Item content for the display mode row: one filter chip per mode,
 * selected when it matches the current mode.
 */
internal class OrdersModeChip(
    private val items: List<OrdersDisplayMode>,
    private val modeState: MutableState<OrdersDisplayMode>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val mode = items[index]
        // remember(mode) keeps one click lambda per mode across recompositions, so the chip gets
        // the same callback each time. Clicking only writes modeState; recomposition moves the
        // selection.
        FilterChip(
            selected = modeState.value == mode,
            onClick = remember(mode) { { modeState.value = mode } },
            label = { OrdersModeChipLabel(mode) },
        )
    }
}

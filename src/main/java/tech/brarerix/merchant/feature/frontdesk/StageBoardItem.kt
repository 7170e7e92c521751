/*
 * Lays out the stage board as a horizontally scrolling row of StageColumnCard entries, one per
 * stage, each given that stage's label, its orders and the shared onOpenOrder callback.
 */
package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import tech.brarerix.merchant.core.models.StageBoardPayload

@Composable
internal fun LazyItemScope.StageBoardItem(
    board: StageBoardPayload,
    onOpenOrder: (Int) -> Unit,
) {
    // Cards sit 10dp apart, and an empty stages list gives an empty row; because items are keyed
    // by id, stage ids must be unique.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // One card per stage, keyed by the stage id
        items(board.stages, key = { it.id }) { col ->
            StageColumnCard(col.label, col.orders, onOpenOrder)
        }
    }
}

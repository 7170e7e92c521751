/*
 * Shows four handover counts from a FrontdeskHandover side by side as SummaryChip entries across
 * the full width.
 */
package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import tech.brarerix.merchant.core.models.FrontdeskHandover

@Composable
internal fun LazyItemScope.SummaryRowItem(summary: FrontdeskHandover) {
    // Each chip has weight 1f, so the width left after the three 8dp gaps is split into four equal
    // shares, e.g. 360dp gives (360 − 24) / 4 = 84dp per chip.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        SummaryChip("待确认", summary.pendingConfirm, modifier = Modifier.weight(1f))
        SummaryChip("已确认", summary.confirmed, modifier = Modifier.weight(1f))
        SummaryChip("已到场", summary.arrived, modifier = Modifier.weight(1f))
        // This chip reads completedToday, unlike the other three, which read plain status counts.
        SummaryChip("已完成", summary.completedToday, modifier = Modifier.weight(1f))
    }
}

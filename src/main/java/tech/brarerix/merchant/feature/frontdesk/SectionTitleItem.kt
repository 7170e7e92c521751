/*
 * Renders the stage section heading as one semibold line that appends the board's totalActive
 * count to a fixed label.
 */
package tech.brarerix.merchant.feature.frontdesk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import tech.brarerix.merchant.core.models.StageBoardPayload

@Composable
internal fun LazyItemScope.SectionTitleItem(board: StageBoardPayload) {
    // The count is interpolated as-is, so a zero still shows as 0 rather than hiding the heading.
    Text(
        "现场阶段 · 进行中 ${board.totalActive}",
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
    )
}

/*
 * Draws one row of the starting-soon list inside a lazy list, taking its item by index from the
 * shared list. The headline always renders; the detail line appears only when some detail part
 * survives filtering. A tap passes that exact item to onOpenOrder.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.core.models.FrontdeskSoonItem

/**
 * 「即将开场」单行。
 *
 * 固定 4dp 纵向内边距 + 整行可点（[onOpenOrder]）。两行内容：
 * - 第一行：加粗 `"{time}  {contactName}"`（为空写 `—`）。
 * - 第二行：次色 `"{resourceName} · {guestCount}人 · {statusDisplay}"`，空字段整段省略。
 */
internal class DashboardFrontdeskItem(
    private val items: List<FrontdeskSoonItem>,
    private val onOpenOrder: (FrontdeskSoonItem) -> Unit,
) {
    @Composable
    internal fun Content(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(onOpenOrder, item) { { onOpenOrder(item) } })
                .padding(vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Only null falls back to the dash; an empty time or name still prints as empty text.
            val time = item.time ?: "—"
            val name = item.contactName ?: "—"
            Text(
                text = "$time  $name",
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // Null parts are dropped, and a blank resource name is turned into null first. Guest
            // count and status are kept whenever they are non-null. Example: blank resourceName,
            // guestCount 4 and null statusDisplay give "4人".
            val sub = listOfNotNull(
                item.resourceName?.takeIf { it.isNotBlank() },
                item.guestCount?.let { "$it" + "人" },
                item.statusDisplay,
            ).joinToString(" · ")
            // With every part null the joined string is empty, so this Text is skipped and the row
            // keeps only its headline.
            if (sub.isNotBlank()) {
                Text(
                    text = sub,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                )
            }
        }
    }
}

/*
 * Renders one lazy-list row that shows the pending, delivering and failed print-job counts on a
 * single semibold line.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import tech.brarerix.merchant.core.models.KitchenPrintQueueSummary

internal class PrintQueueSummaryItem(
    private val summary: KitchenPrintQueueSummary?,
) {
    @Composable
    fun LazyItemScope.Item() {
        // A null summary shows every count as 0, so the row still renders before any summary has
        // loaded.
        Text(
            text = "待打 ${summary?.pending ?: 0} · 出纸中 ${summary?.delivering ?: 0} · 失败 ${summary?.failed ?: 0}",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

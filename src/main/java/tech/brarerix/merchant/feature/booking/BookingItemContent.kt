/*
 * Builds the item lambda for a lazy list of calendar days: for a given index it looks up that
 * CalendarDay and renders a full-width card with a date header, followed by either a placeholder
 * or one compact row per order. Tapping a row passes that order's id to onOpenOrder. The index
 * must be within items, or the lookup throws.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.core.models.CalendarDay
import tech.brarerix.merchant.ui.OrderCompactRow

/** Card for one calendar day, listing its orders. */
internal fun bookingItemContent(
  items: List<CalendarDay>,
  onOpenOrder: (Int) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
  val d = items[index]
  Card(modifier = Modifier.fillMaxWidth()) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      // Closed days get a rest suffix after the date, while open days show only the date.
      Text(
        d.date + if (d.isClosed) " · 休息" else "",
        style = MaterialTheme.typography.titleMedium,
      )
      // A day with no orders shows a dimmed placeholder at 60% alpha instead of an empty column.
      if (d.orders.isEmpty()) {
        Text(
          "无场次",
          style = MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.onSurface.copy(alpha = .6f),
        )
      } else {
        // Each row gets its own clickable modifier, so a tap reports the id of the order in that
        // row.
        d.orders.forEach { o ->
          OrderCompactRow(o, Modifier.clickable { onOpenOrder(o.id) })
        }
      }
    }
  }
}

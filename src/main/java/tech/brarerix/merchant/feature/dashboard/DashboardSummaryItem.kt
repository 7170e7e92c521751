/*
 * Renders the dashboard's summary header inside a lazy list item. It shows a semibold title and a
 * dimmed subtitle that formats today's order count from the dashboard statistics together with the
 * inbox's pending-confirmation count. Both counts come from the payloads fixed at construction, so
 * showing newer numbers needs a new instance built from newer payloads.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.DashboardPayload
import tech.brarerix.merchant.core.models.InboxSummary

/** Dashboard header: command title and today's orders / pending confirmations. */
internal class DashboardSummaryItem(
    private val data: DashboardPayload,
    private val inbox: InboxSummary,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                stringResource(R.string.dash_command_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // The format arguments are positional: todayOrders fills the first slot and
            // pendingConfirm the second, so the string resource must use them in that order.
            Text(
                text =
                    stringResource(
                        R.string.dash_command_subtitle,
                        data.statistics.todayOrders,
                        inbox.pendingConfirm,
                    ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
            )
        }
    }
}

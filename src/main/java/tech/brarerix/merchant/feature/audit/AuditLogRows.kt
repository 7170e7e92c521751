package tech.brarerix.merchant.feature.audit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.core.models.AuditLogItem
import tech.brarerix.merchant.core.ui.MerchantPalette

/** The number of log entries the server holds. */
@Composable
internal fun AuditLogsSummary(total: Int) {
    Text("共 $total 条记录", color = MerchantPalette.Muted, style = MaterialTheme.typography.bodySmall)
}

/** One entry: what was done, by whom and when. A blank label falls back to the action code. */
@Composable
internal fun AuditLogRow(item: AuditLogItem) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.actionLabel.ifBlank { item.action }, color = MerchantPalette.Ink, fontWeight = FontWeight.SemiBold)
            if (item.summary.isNotBlank()) Text(item.summary, color = MerchantPalette.Ink)
            Text(
                listOfNotNull(item.operatorName, item.createdAt).joinToString(" · "),
                color = MerchantPalette.Muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

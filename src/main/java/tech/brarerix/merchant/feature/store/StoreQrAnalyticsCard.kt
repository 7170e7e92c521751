package tech.brarerix.merchant.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.core.models.StoreQrAnalytics

/** The store QR's visits and conversions over the analytics period; dashes until they have loaded. */
@Composable
internal fun AnalyticsCard(analytics: StoreQrAnalytics?) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            if (analytics != null && analytics.days > 0) "近 ${analytics.days} 天数据" else "门店码数据",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text("访问：${analytics?.visitCount ?: "—"}")
        Text("转化：${analytics?.convertCount ?: "—"}")
    }
}

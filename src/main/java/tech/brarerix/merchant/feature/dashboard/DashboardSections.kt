package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.access.AccessSnapshot

/** The dashboard's fixed section headers and the empty recent-orders row. */
internal object DashboardScreenSingletons {
    @Composable
    fun SectionHeaderNextItem() = SectionTitle(stringResource(R.string.dash_action_needed))

    @Composable
    fun SectionMoneyItem() = SectionTitle(stringResource(R.string.dash_today_money))

    @Composable
    fun SectionListItem() = SectionTitle(stringResource(R.string.recent_orders))

    @Composable
    fun EmptyRecentItem() {
        Text(
            stringResource(R.string.empty_orders),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
        )
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
}

/** Header of the starting-soon list, with a link to the front desk. */
@Composable
internal fun FrontdeskHeaderItem(onOpenFrontdesk: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SectionTitle(stringResource(R.string.dash_starting_soon))
        TextButton(onClick = onOpenFrontdesk) { Text(stringResource(R.string.dash_view_frontdesk)) }
    }
}

/** Header of the closeout block. */
@Composable
internal fun CloseoutSummaryHeader(access: AccessSnapshot) {
    SectionTitle(stringResource(R.string.dash_closeout))
}

/** The dashboard title with the store's name under it. */
@Composable
internal fun DashboardTopBarTitle(access: AccessSnapshot) {
    Column {
        Text(stringResource(R.string.tab_dashboard))
        if (access.merchantNameZh.isNotBlank()) {
            Text(access.merchantNameZh, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** The notifications icon, badged with the unread count while there is one. */
internal fun DashboardTopBarBadge(unread: MutableIntState): @Composable () -> Unit = {
    BadgedBox(
        badge = {
            if (unread.intValue > 0) Badge { Text(unread.intValue.toString()) }
        },
    ) {
        Icon(Icons.Outlined.Notifications, contentDescription = stringResource(R.string.notifications_title))
    }
}

/*
 * Builds the dashboard's KPI card row as one lazy-list item from inbox counts, access switches, a
 * review count, the starting-soon list and the dashboard payload. Content works out the visibility
 * flags first, then draws either the whole horizontally scrolling row or nothing. Taps on today's
 * orders or on starting soon are handed to the two callbacks.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.DashboardPayload
import tech.brarerix.merchant.core.models.FrontdeskSoonItem
import tech.brarerix.merchant.core.models.InboxSummary
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter
import tech.brarerix.merchant.ui.KpiTone
import tech.brarerix.merchant.ui.MerchantKpiCard
import tech.brarerix.merchant.ui.theme.MerchantSpacing

internal class OrderActionsItem(
    private val inbox: InboxSummary,
    private val access: AccessSnapshot,
    private val review: Int,
    private val soon: List<FrontdeskSoonItem>,
    private val data: DashboardPayload,
    private val onOpenOrdersFilter: (OrdersFilter, OrdersDisplayMode) -> Unit,
    private val onOpenFrontdesk: () -> Unit,
) {
    @Composable
    internal fun Content(scope: LazyItemScope) {
        // Same as pendingConfirm above zero or closeout home on; the pending card below is drawn
        // only when this is false.
        val pendingShown = !(inbox.pendingConfirm <= 0 && !access.showsCloseoutHome)
        val reviewShown = !(review <= 0 && !access.showsCloseoutHome)
        // This only decides whether the row appears; the starting-soon card checks the list itself
        // further down.
        val soonShown = !(soon.isEmpty() && !access.showFrontdesk)
        val showsBossMoneyHome = access.showsBossMoneyHome
        // Any true term draws the row. Example: pendingConfirm 3, review 0, no starting-soon
        // items, front desk off and boss-money home on gives false, so this item draws nothing.
        val headerFullWidth = !pendingShown || (!reviewShown && review > 0) || soonShown || !showsBossMoneyHome
        if (headerFullWidth) {
            // 经营总览：KPI 横向卡片，整行可横向滚动。
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(MerchantSpacing.ChipGap),
                verticalAlignment = Alignment.Top,
            ) {
                // Reached when pendingConfirm is zero or below and closeout home is off, so the
                // all-clear hint sits beside that count.
                if (!pendingShown) {
                    MerchantKpiCard(
                        title = stringResource(R.string.kpi_pending),
                        value = inbox.pendingConfirm.toString(),
                        subtitle = stringResource(R.string.kpi_all_clear),
                        tone = KpiTone.Neutral,
                    )
                }
                if (review > 0 && !reviewShown) {
                    MerchantKpiCard(
                        title = stringResource(R.string.kpi_review),
                        value = review.toString(),
                        subtitle = stringResource(
                            R.string.kpi_review_hint,
                            inbox.pendingReschedule,
                            inbox.pendingRefund,
                        ),
                        tone = KpiTone.Warning,
                    )
                }
                // This card is always present once the row is drawn. remember, keyed on the
                // callback, keeps one click lambda until the callback changes, and a tap opens all
                // orders in queue mode.
                MerchantKpiCard(
                    title = stringResource(R.string.kpi_today_orders),
                    value = data.statistics.todayOrders.toString(),
                    tone = KpiTone.Accent,
                    onClick = remember(onOpenOrdersFilter) { { onOpenOrdersFilter(OrdersFilter.All, OrdersDisplayMode.Queue) } },
                )
                // With the front desk on but nothing starting soon, the row still shows, just
                // without this card.
                if (soon.isNotEmpty()) {
                    MerchantKpiCard(
                        title = stringResource(R.string.dash_starting_soon),
                        value = soon.size.toString(),
                        tone = KpiTone.Accent,
                        onClick = onOpenFrontdesk,
                    )
                }
                // Revenue leaves this row when boss-money home is on.
                if (!showsBossMoneyHome) {
                    MerchantKpiCard(
                        title = stringResource(R.string.kpi_today_revenue),
                        value = money(data.statistics.todayRevenue),
                        tone = KpiTone.Neutral,
                    )
                }
            }
        }
    }
}

/*
 * Draws a horizontally scrollable row of two KPI cards inside a lazy list item. The first card
 * shows today's revenue, with month net revenue as its subtitle when present, and its tap routes
 * by the access snapshot. The second shows the balance due, which is passed in separately rather
 * than read from the payload, and its tap opens the orders list filtered to balances due. Tone and
 * subtitle of the balance card depend only on whether that amount is above zero.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.DashboardPayload
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter
import tech.brarerix.merchant.ui.KpiTone
import tech.brarerix.merchant.ui.MerchantKpiCard
import tech.brarerix.merchant.ui.theme.MerchantSpacing

internal class BossMoneyItem(
    private val data: DashboardPayload,
    private val access: AccessSnapshot,
    private val onOpenFinance: () -> Unit,
    private val onOpenReports: () -> Unit,
    private val onOpenFrontdesk: () -> Unit,
    private val balanceDue: Double,
    private val onOpenOrdersFilter: (OrdersFilter, OrdersDisplayMode) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // rememberScrollState keeps the row's scroll offset across recompositions, so the cards
        // don't jump back to the start.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(MerchantSpacing.ChipGap),
            verticalAlignment = Alignment.Top,
        ) {
            // When monthNetRevenue is null, the let yields null and the card gets no subtitle.
            MerchantKpiCard(
                title = stringResource(R.string.kpi_today_revenue),
                value = money(data.statistics.todayRevenue),
                subtitle = data.statistics.monthNetRevenue?.let { stringResource(R.string.dash_month_revenue, money(it)) },
                tone = KpiTone.Neutral,
                onClick = {
                    // Falls back to the best screen this role may open
                    if (access.showFinance) {
                        // Finance is checked before reports, so a role allowed both lands on
                        // finance. A role allowed neither lands on the front desk.
                        onOpenFinance()
                    } else if (access.showReports) {
                        onOpenReports()
                    } else {
                        onOpenFrontdesk()
                    }
                },
            )
            // The test is strictly greater than 0.0: 120.5 gives the warning tone with the balance
            // hint, while 0.0 or a negative amount gives the neutral tone and the all-clear text.
            MerchantKpiCard(
                title = stringResource(R.string.dash_balance_due_month),
                value = money(balanceDue),
                subtitle = if (balanceDue > 0.0) stringResource(R.string.dash_balance_hint) else stringResource(R.string.kpi_all_clear),
                tone = if (balanceDue > 0.0) KpiTone.Warning else KpiTone.Neutral,
                onClick = {
                    onOpenOrdersFilter(OrdersFilter.BalanceDue, OrdersDisplayMode.List)
                },
            )
        }
    }
}

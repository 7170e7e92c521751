/*
 * Draws the dashboard's close-out card, built from access flags, money and count values and
 * navigation callbacks passed in at construction. Calling the instance works out four visibility
 * flags. If none holds, it shows a ready message and, when there is anything to report, a one-line
 * day summary. Otherwise it shows a pending header and one tappable row per true flag, each wired
 * to its matching callback. The two MutableIntState counters are read during composition, so
 * changes to them recompose the card.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlin.math.max
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.DashboardPayload
import tech.brarerix.merchant.core.models.FrontdeskSoonItem
import tech.brarerix.merchant.feature.orders.OrdersDisplayMode
import tech.brarerix.merchant.feature.orders.OrdersFilter

internal class DashboardCloseoutContent(
    private val access: AccessSnapshot,
    private val balanceDue: Double,
    private val waitlist: Int,
    private val hasActionNeeded: Boolean,
    private val pendingReleaseCount: MutableIntState,
    private val walkInOverstayCount: MutableIntState,
    private val soon: List<FrontdeskSoonItem>,
    private val data: DashboardPayload,
    private val onOpenOrdersFilter: (OrdersFilter, OrdersDisplayMode) -> Unit,
    private val onOpenWaitlist: () -> Unit,
    private val onOpenWalkIn: (Int?, String) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val showBalance = access.showsBossMoneyHome && balanceDue > 0
        // The waitlist row is hidden whenever hasActionNeeded is true, even if people are waiting.
        val showWaitlist = waitlist > 0 && !hasActionNeeded
        // The pending-release and overstay rows both need the walk-in permission in addition to a
        // positive count.
        val showPendingRelease = access.showWalkIn &&
            pendingReleaseCount.intValue > 0
        val showOverstay = access.showWalkIn &&
            walkInOverstayCount.intValue > 0
        // Nothing left to close out: show the day's summary instead of action rows.
        if (!showBalance && !showWaitlist && !showPendingRelease && !showOverstay) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    stringResource(R.string.dash_closeout_ready),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                )
                // Takes the larger of the upcoming-items count and the statistics count, e.g. 3
                // soon items and todayOrders of 2 shows 3 bookings.
                val todayBookings = max(soon.size, data.statistics.todayOrders)
                val todayRevenue = data.statistics.todayRevenue
                // The summary line appears only if at least one figure is positive. balanceDue can
                // still be positive here when the access snapshot hides boss money, since that
                // hides the balance row, and then it is still printed in the summary.
                if (todayBookings > 0 || todayRevenue > 0 || balanceDue > 0) {
                    Text(
                        stringResource(R.string.dash_closeout_summary, todayBookings, money(todayRevenue), money(balanceDue)),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                    )
                }
            }
            // Returning early keeps the pending header and the action column from also being
            // drawn.
            return
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                stringResource(R.string.dash_closeout_pending),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
            )
            // Rows always appear in this fixed order: balance, waitlist, pending release,
            // overstay.
            if (showBalance) {
                // Tapping opens the orders screen filtered to balance-due orders in list mode.
                BossActionRow(
                    stringResource(R.string.dash_closeout_balance),
                    money(balanceDue),
                    { onOpenOrdersFilter(OrdersFilter.BalanceDue, OrdersDisplayMode.List) },
                )
            }
            if (showWaitlist) {
                BossActionRow(
                    stringResource(R.string.dash_closeout_waitlist),
                    waitlist.toString(),
                    onOpenWaitlist,
                )
            }
            if (showPendingRelease) {
                // Both walk-in rows pass null as the first argument and differ only by the string
                // tag, "pendingRelease" here and "overstay" below.
                BossActionRow(
                    stringResource(R.string.dash_closeout_pending_release),
                    pendingReleaseCount.intValue.toString(),
                    { onOpenWalkIn(null, "pendingRelease") },
                )
            }
            if (showOverstay) {
                BossActionRow(
                    stringResource(R.string.dash_closeout_overstay),
                    walkInOverstayCount.intValue.toString(),
                    { onOpenWalkIn(null, "overstay") },
                )
            }
        }
    }
}

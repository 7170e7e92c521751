// Stand-in for the merchant-console server, which can't be had here: the dashboard, its counts
// and totals computed from the store's orders.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.DashboardPayload
import tech.brarerix.merchant.core.models.DashboardStatistics
import tech.brarerix.merchant.core.models.DashboardTrendPoint
import tech.brarerix.merchant.core.models.DashboardTrends
import tech.brarerix.merchant.core.models.InboxSummary
import java.time.LocalDate

/**
 * Builds the dashboard from the order book's newest() list, grouped by creation date. Each percent
 * change compares today with yesterday, so 250 against 200 gives 25.0, and it is null when
 * yesterday's value is zero. The trends cover the seven days from six days ago through today.
 */
object DashboardRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        router.get("$MC/dashboard/") { call ->
            call.require("merchant.read")
            val orders = call.merchant.orderBook.newest()
            val today = LocalDate.now()
            fun createdOn(day: LocalDate) = orders.filter { it.createdDate == day }
            // Revenue is what was received on orders that still stand.
            fun revenue(list: List<StoredOrder>) = list.filterNot { it.closed }.sumOf { it.paid }
            fun change(now: Double, before: Double) = if (before > 0) (now - before) / before * 100 else null
            val todays = createdOn(today)
            val yesterdays = createdOn(today.minusDays(1))
            val month = orders.filter { it.createdDate?.withDayOfMonth(1) == today.withDayOfMonth(1) }
            val week = (6L downTo 0L).map { today.minusDays(it) }
            ok(
                DashboardPayload(
                    statistics = DashboardStatistics(
                        pendingOrders = orders.count { it.status == "pending" },
                        todayRevenue = revenue(todays),
                        todayOrders = todays.size,
                        todayRevenueChange = change(revenue(todays), revenue(yesterdays)),
                        todayOrdersChange = change(todays.size.toDouble(), yesterdays.size.toDouble()),
                        monthNetRevenue = revenue(month),
                        monthOrderCount = month.size,
                        monthBalanceDueTotal = month.sumOf { it.balanceDue },
                    ),
                    inbox = InboxSummary(
                        pendingConfirm = orders.count { it.status == "pending" },
                        pendingReschedule = orders.count { it.order.rescheduleStatus == "pending" },
                        pendingRefund = orders.count { it.order.refundRequestStatus == "pending" },
                    ),
                    trends = DashboardTrends(
                        dailyOrders = week.map { DashboardTrendPoint(it.toString(), orders = createdOn(it).size) },
                        dailyRevenue = week.map { DashboardTrendPoint(it.toString(), revenue = revenue(createdOn(it))) },
                    ),
                    recentOrders = orders.take(5).map { it.view() },
                ),
            )
        }
    }
}

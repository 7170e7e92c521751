// Stand-in for the merchant-console server, which can't be had here: business and finance reports
// computed from the store's orders, receivables, withdrawals, and cashier shifts with their
// detail and cash reconciliation.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.CashierShiftSummary
import tech.brarerix.merchant.core.models.FinanceReceivableRow
import tech.brarerix.merchant.core.models.FinanceReceivablesPayload
import tech.brarerix.merchant.core.models.FinanceReportCompare
import tech.brarerix.merchant.core.models.FinanceReportLedgerPayload
import tech.brarerix.merchant.core.models.FinanceReportLedgerRow
import tech.brarerix.merchant.core.models.FinanceReportPayload
import tech.brarerix.merchant.core.models.FinanceReportSummary
import tech.brarerix.merchant.core.models.FinanceResourceRevenueRow
import tech.brarerix.merchant.core.models.FinanceWithdrawalPayload
import tech.brarerix.merchant.core.models.FinanceWithdrawalStats
import tech.brarerix.merchant.core.models.MerchantReconciliationPayload
import tech.brarerix.merchant.core.models.MerchantReportCompare
import tech.brarerix.merchant.core.models.MerchantReportPayload
import tech.brarerix.merchant.core.models.MerchantWithdrawalRecord
import tech.brarerix.merchant.core.models.ReportSummary
import tech.brarerix.merchant.core.models.ShiftCashReconciliation
import tech.brarerix.merchant.core.models.ShiftCollectionSummary
import tech.brarerix.merchant.core.models.ShiftDetailOperator
import tech.brarerix.merchant.core.models.ShiftDetailOrder
import tech.brarerix.merchant.core.models.ShiftDetailPayload
import tech.brarerix.merchant.core.models.ShiftListPayload
import tech.brarerix.merchant.core.models.ShiftMethodSummary
import tech.brarerix.merchant.core.models.ShiftReconciliationPayload
import tech.brarerix.merchant.core.models.WithdrawalSubmitBody
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.TemporalAdjusters

/** A cashier shift: the orders created on its business date count as its collections. */
data class StoredShift(
    val id: Int,
    val operatorName: String,
    val businessDate: LocalDate,
    val openingFloat: Double,
    val closingCounted: Double?,
    val terminalLabel: String,
)

class FinanceDesk {
    val withdrawals = mutableListOf<MerchantWithdrawalRecord>()
    val shifts = mutableListOf<StoredShift>()
}

val MerchantStore.financeDesk: FinanceDesk get() = area { FinanceDesk() }

object ReportRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        seed(state)

        router.get("$MC/reports/") { call ->
            call.require("order.read")
            val (from, to, label) = range(call)
            val orders = within(call, from, to)
            val span = to.toEpochDay() - from.toEpochDay() + 1
            val before = within(call, from.minusDays(span), from.minusDays(1))
            val live = orders.filterNot { it.closed }
            val net = live.sumOf { it.paid }
            val prevNet = before.filterNot { it.closed }.sumOf { it.paid }
            ok(
                MerchantReportPayload(
                    period = call.query("period") ?: "this_month",
                    periodLabel = label,
                    dateFrom = from.toString(),
                    dateTo = to.toString(),
                    basis = call.query("basis"),
                    summary = ReportSummary(
                        orderCount = orders.size,
                        completedCount = orders.count { it.status == "completed" },
                        confirmedCount = orders.count { it.status == "confirmed" },
                        cancelledCount = orders.count { it.closed },
                        netRevenue = net,
                        contractTotal = live.sumOf { it.order.totalAmount },
                        refundAmount = orders.filter { it.closed }.sumOf { it.paid },
                        avgOrderValue = if (live.isEmpty()) 0.0 else live.sumOf { it.order.totalAmount } / live.size,
                        balanceDueTotal = live.sumOf { it.balanceDue },
                        completionRate = if (orders.isEmpty()) 0.0 else orders.count { it.status == "completed" } * 100.0 / orders.size,
                        guestCountTotal = live.sumOf { it.order.guestCount ?: 0 },
                        customerCount = orders.mapNotNull { it.order.customerName }.distinct().size,
                        totalCollection = orders.sumOf { it.paid },
                        resourceRevenue = live.filter { it.resourceId != null }.sumOf { it.paid },
                        reviewCount = call.merchant.shopFront.reviews.count { r ->
                            r.createdAt?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }?.let { it in from..to } == true
                        },
                    ),
                    compare = MerchantReportCompare(change(net, prevNet), change(orders.size.toDouble(), before.size.toDouble()), prevNet, before.size),
                    ledgerRows = ledger(orders),
                ),
            )
        }

        router.get("$MC/finance-reports/") { call ->
            call.require("finance.read")
            val (from, to, label) = range(call)
            val orders = within(call, from, to)
            val span = to.toEpochDay() - from.toEpochDay() + 1
            val live = orders.filterNot { it.closed }
            val net = live.sumOf { it.paid }
            val prevNet = within(call, from.minusDays(span), from.minusDays(1)).filterNot { it.closed }.sumOf { it.paid }
            val total = orders.sumOf { it.paid }
            ok(
                FinanceReportPayload(
                    period = call.query("period") ?: "this_month",
                    periodLabel = label,
                    summary = FinanceReportSummary(net, live.sumOf { it.order.totalAmount }, orders.size, orders.filter { it.closed }.sumOf { it.paid }),
                    compare = FinanceReportCompare(change(net, prevNet)),
                    reconciliation = MerchantReconciliationPayload(total, total, 0.0, true),
                    ledger = FinanceReportLedgerPayload(orders.size, ledger(orders)),
                    byResource = live.groupBy { it.resourceId to it.order.resourceName }.map { (key, list) ->
                        FinanceResourceRevenueRow(key.first, key.second ?: "未指定", orderCount = list.size, netRevenue = list.sumOf { it.paid }, balanceDueTotal = list.sumOf { it.balanceDue })
                    }.sortedByDescending { it.netRevenue },
                    receivables = receivables(call),
                    serviceRevenueTotal = live.filter { it.resourceId == null }.sumOf { it.paid },
                ),
            )
        }

        router.get("$MC/withdrawal/") { call ->
            call.require("finance.read")
            ok(wallet(call))
        }

        router.post("$MC/withdrawal/") { call ->
            call.require("finance.withdraw")
            val body = call.body<WithdrawalSubmitBody>()
            if (body.amount <= 0.0) throw Refusal(400, "提现金额必须大于 0")
            if (body.amount > wallet(call).availableAmount + 1e-9) throw Refusal(400, "提现金额超过可提现余额")
            call.merchant.financeDesk.withdrawals += MerchantWithdrawalRecord(
                id = state.nextId(),
                amount = body.amount,
                fee = 0.0,
                actualAmount = body.amount,
                status = "pending",
                statusDisplay = "审核中",
                createdAt = LocalDateTime.now().withNano(0).toString(),
            )
            ok(wallet(call), "已提交提现申请")
        }

        router.get("$MC/cashier/shifts/") { call ->
            call.require("finance.read")
            val limit = call.intQuery("limit", 15).coerceIn(1, 100)
            ok(ShiftListPayload(shifts = call.merchant.financeDesk.shifts.sortedByDescending { it.businessDate }.take(limit).map { summary(call, it) }))
        }

        router.get("$MC/cashier/shifts/{id}/detail/") { call ->
            call.require("finance.read")
            val shift = shift(call)
            val paid = collected(call, shift)
            val s = summary(call, shift)
            ok(
                ShiftDetailPayload(
                    shift = s,
                    collection = s.collection,
                    cashReconciliation = s.cashReconciliation,
                    operators = listOf(ShiftDetailOperator(shift.operatorName, paid.size, paid.sumOf { it.paid })),
                    orders = paid.map { ShiftDetailOrder(it.order.orderNumber.orEmpty(), it.order.contactName ?: it.order.customerName.orEmpty(), it.paid) },
                ),
            )
        }

        router.get("$MC/cashier/shift/{id}/reconciliation/") { call ->
            call.require("finance.read")
            ok(ShiftReconciliationPayload(summary(call, shift(call))))
        }
    }

    private fun change(now: Double, before: Double) = if (before > 0) (now - before) / before * 100 else null

    /** The period's first and last day and its label; an unknown period is refused. */
    private fun range(call: Call): Triple<LocalDate, LocalDate, String> {
        val today = LocalDate.now()
        val from = call.query("from")?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw Refusal(400, "日期格式不正确") }
        val to = call.query("to")?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw Refusal(400, "日期格式不正确") }
        if (from != null && to != null) return Triple(from, to, "$from~$to")
        return when (call.query("period") ?: "this_month") {
            "today" -> Triple(today, today, "今日")
            "yesterday" -> today.minusDays(1).let { Triple(it, it, "昨日") }
            "this_week" -> Triple(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), today, "本周")
            "this_month" -> Triple(today.withDayOfMonth(1), today, "本月")
            "last_month" -> today.withDayOfMonth(1).minusMonths(1).let { Triple(it, it.plusMonths(1).minusDays(1), "上月") }
            "this_quarter" -> Triple(today.withDayOfMonth(1).withMonth((today.monthValue - 1) / 3 * 3 + 1), today, "本季")
            "this_year" -> Triple(today.withDayOfYear(1), today, "本年")
            else -> throw Refusal(400, "不支持的统计周期")
        }
    }

    /** The orders dated in [from]..[to] by the basis: event day for "event", else the day created. */
    private fun within(call: Call, from: LocalDate, to: LocalDate): List<StoredOrder> {
        val byEvent = call.query("basis") == "event"
        return call.merchant.orderBook.newest().filter { stored ->
            val day = if (byEvent) stored.order.eventDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() } else stored.createdDate
            day != null && day in from..to
        }
    }

    private fun ledger(orders: List<StoredOrder>) = orders.map {
        FinanceReportLedgerRow(it.order.id, it.order.orderNumber, resourceName = it.order.resourceName, netRevenue = if (it.closed) 0.0 else it.paid)
    }

    /** Open balances of every standing order; overdue once the event day has passed. */
    private fun receivables(call: Call): FinanceReceivablesPayload {
        val today = LocalDate.now()
        val rows = call.merchant.orderBook.newest().filter { it.balanceDue > 0 }.map { stored ->
            val event = stored.order.eventDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            val overdueDays = event?.let { (today.toEpochDay() - it.toEpochDay()).toInt() }?.takeIf { it > 0 }
            FinanceReceivableRow(
                id = stored.order.id,
                orderNumber = stored.order.orderNumber,
                customerName = stored.order.customerName,
                resourceName = stored.order.resourceName,
                balanceDue = stored.balanceDue,
                paidAmount = stored.paid,
                contractTotal = stored.order.totalAmount,
                isOverdue = overdueDays != null,
                daysOverdue = overdueDays,
                hasOpenAr = true,
            )
        }
        val overdue = rows.filter { it.isOverdue }
        return FinanceReceivablesPayload(rows.sumOf { it.balanceDue }, rows.size, overdue.size, overdue.sumOf { it.balanceDue }, "全部待收", rows)
    }

    /** Earnings are what standing orders received; withdrawals not rejected are taken off them. */
    private fun wallet(call: Call): FinanceWithdrawalPayload {
        val orders = call.merchant.orderBook.newest()
        val earned = orders.filterNot { it.closed }.sumOf { it.paid }
        val withdrawals = call.merchant.financeDesk.withdrawals.filter { it.status != "rejected" }
        val withdrawn = withdrawals.sumOf { it.amount }
        return FinanceWithdrawalPayload(
            availableAmount = (earned - withdrawn).coerceAtLeast(0.0),
            totalEarnings = earned,
            withdrawnAmount = withdrawn,
            refundedAmount = orders.filter { it.closed }.sumOf { it.paid },
            stats = FinanceWithdrawalStats(
                grossEarnings = earned,
                pendingWithdrawalCount = withdrawals.count { it.status == "pending" },
                incomeCount = orders.count { !it.closed && it.paid > 0 },
                withdrawalCount = withdrawals.size,
            ),
            withdrawals = call.merchant.financeDesk.withdrawals.sortedByDescending { it.id },
        )
    }

    private fun shift(call: Call): StoredShift {
        val id = call.intParam("id")
        return call.merchant.financeDesk.shifts.firstOrNull { it.id == id } ?: throw Refusal(404, "班次不存在")
    }

    private fun collected(call: Call, shift: StoredShift) =
        call.merchant.orderBook.newest().filter { it.createdDate == shift.businessDate && it.paid > 0 }

    private fun summary(call: Call, shift: StoredShift): CashierShiftSummary {
        val paid = collected(call, shift)
        val total = paid.sumOf { it.paid }
        // All collections of a shift count as cash here, so the expected cash is float plus takings.
        val expected = shift.openingFloat + total
        val variance = shift.closingCounted?.let { it - expected }
        return CashierShiftSummary(
            id = shift.id,
            status = if (shift.closingCounted == null) "open" else "closed",
            operatorName = shift.operatorName,
            openedAt = "${shift.businessDate}T09:00:00",
            closedAt = shift.closingCounted?.let { "${shift.businessDate}T22:00:00" },
            variance = variance,
            businessDate = shift.businessDate.toString(),
            collection = ShiftCollectionSummary(total, paid.size, listOf(ShiftMethodSummary("现金", paid.size, total))),
            cashReconciliation = ShiftCashReconciliation(shift.openingFloat, total, expected, shift.closingCounted, variance),
            terminalLabel = shift.terminalLabel,
        )
    }

    private fun seed(state: StandInState) {
        val today = LocalDate.now()
        for (store in state.merchants.values) {
            val desk = store.financeDesk
            val yesterdayTake = store.orderBook.orders.values.filter { it.createdDate == today.minusDays(1) }.sumOf { it.paid }
            desk.shifts += StoredShift(state.nextId(), "陈店主", today.minusDays(1), 500.0, 500.0 + yesterdayTake - 20.0, "前台 1 号机")
            desk.shifts += StoredShift(state.nextId(), "李前台", today, 300.0, null, "前台 1 号机")
        }
    }
}

// Stand-in for the merchant-console server, which can't be had here: each store's orders (seeded
// at start), the list, queue and detail, and the merchant's actions on an order.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.MerchantActions
import tech.brarerix.merchant.core.models.OrderActionBody
import tech.brarerix.merchant.core.models.OrderActionResult
import tech.brarerix.merchant.core.models.OrderQueuePayload
import tech.brarerix.merchant.core.models.OrderQueueSummary
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.core.models.OrdersListPayload
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.TemporalAdjusters

/** An order as kept: the app's model for what it shows, plus what the server keeps to itself. */
data class StoredOrder(val order: OrderSummary, val resourceId: Int?, val paid: Double) {
    val status: String get() = order.status
    val closed: Boolean get() = status == "cancelled" || status == "refunded"
    val balanceDue: Double get() = if (closed) 0.0 else (order.totalAmount - paid).coerceAtLeast(0.0)
    val createdDate: LocalDate? get() = order.createdAt?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }

    /** What the app receives: labels, payment state and the allowed actions follow from the state. */
    fun view(): OrderSummary {
        val due = balanceDue
        val payment = when {
            closed && paid > 0 -> "refunded"
            paid <= 0 -> "unpaid"
            due > 0 -> "partial"
            else -> "paid"
        }
        val canComplete = status == "in_progress"
        val canCancel = status == "pending" || status == "confirmed"
        return order.copy(
            statusDisplay = STATUS_LABELS[status] ?: status,
            paymentStatus = payment,
            paymentStatusDisplay = PAYMENT_LABELS.getValue(payment),
            merchantActions = MerchantActions(
                canConfirm = status == "pending",
                canComplete = canComplete,
                canCancel = canCancel,
                canMarkArrived = status == "confirmed",
                canCompleteWithCredit = canComplete && due > 0,
                canProcessRefund = order.refundRequestStatus == "pending",
                canProcessReschedule = order.rescheduleStatus == "pending",
                collectDueAmount = due,
                completeRequiresOfflineBalance = canComplete && due > 0,
                cancelRequiresRefund = canCancel && paid > 0,
                balanceDue = due,
                contractTotal = order.totalAmount,
            ),
        )
    }

    companion object {
        val STATUS_LABELS = mapOf(
            "pending" to "待确认", "confirmed" to "已确认", "in_progress" to "进行中",
            "completed" to "已完成", "cancelled" to "已取消", "refunded" to "已退款",
        )
        val PAYMENT_LABELS = mapOf("unpaid" to "未支付", "partial" to "已付定金", "paid" to "已付清", "refunded" to "已退款")
    }
}

class OrderBook {
    val orders = LinkedHashMap<Int, StoredOrder>()

    /** Newest first. */
    fun newest(): List<StoredOrder> =
        orders.values.sortedWith(compareByDescending<StoredOrder> { it.order.createdAt.orEmpty() }.thenByDescending { it.order.id })
}

val MerchantStore.orderBook: OrderBook get() = area { OrderBook() }

object OrderRoutes : Area {
    private const val PAGE_SIZE = 20

    override fun install(router: Router, state: StandInState) {
        seed(state)

        router.get("$MC/orders/") { call ->
            call.require("order.read")
            val page = call.intQuery("page", 1).takeIf { it >= 1 } ?: throw Refusal(400, "页码无效")
            val status = call.query("status")
            val matching = call.merchant.orderBook.newest().filter { stored ->
                when (status) {
                    null -> true
                    "refund" -> stored.order.refundRequestStatus == "pending"
                    "reschedule" -> stored.order.rescheduleStatus == "pending"
                    "balance", "balance_due" -> stored.balanceDue > 0
                    else -> stored.status == status
                }
            }
            ok(OrdersListPayload(matching.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { it.view() }, matching.size))
        }

        router.get("$MC/orders/queue/") { call ->
            call.require("order.read")
            val date = call.query("date")?.let {
                try {
                    LocalDate.parse(it)
                } catch (e: DateTimeParseException) {
                    throw Refusal(400, "日期格式不正确")
                }
            } ?: LocalDate.now()
            val range: ClosedRange<LocalDate>? = when (call.query("scope") ?: "day") {
                "day" -> date..date
                "week" -> date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).let { it..it.plusDays(6) }
                "all" -> null
                else -> throw Refusal(400, "不支持的范围")
            }
            val resourceId = call.query("resource_id")?.toIntOrNull()
            val search = call.query("search")?.trim()
            val items = call.merchant.orderBook.orders.values.filter { stored ->
                val event = stored.order.eventDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                !stored.closed &&
                    (range == null || (event != null && event in range)) &&
                    (resourceId == null || stored.resourceId == resourceId) &&
                    (search == null || listOfNotNull(stored.order.orderNumber, stored.order.customerName, stored.order.contactName, stored.order.contactPhone).any { it.contains(search, ignoreCase = true) })
            }.sortedWith(compareBy<StoredOrder>({ it.order.eventDate }, { it.order.bookingSlotLabel }, { it.order.id }))
            fun count(status: String) = items.count { it.status == status }
            val summary = OrderQueueSummary(
                total = items.size,
                pending = count("pending"),
                confirmed = count("confirmed"),
                arrived = count("in_progress"),
                inProgress = count("in_progress"),
                completed = count("completed"),
                reschedulePending = items.count { it.order.rescheduleStatus == "pending" },
                contractTotal = items.sumOf { it.order.totalAmount },
                balanceDueTotal = items.sumOf { it.balanceDue },
            )
            ok(OrderQueuePayload(items.map { it.view() }, summary))
        }

        router.get("$MC/orders/{id}/") { call ->
            call.require("order.read")
            ok(find(call).view())
        }

        router.post("$MC/orders/{id}/action/") { call ->
            call.require("booking.write")
            val stored = find(call)
            val updated = act(stored, call.body())
            call.merchant.orderBook.orders[stored.order.id] = updated
            state.orderChanged(call.merchantId, stored.order.id)
            val view = updated.view()
            ok(OrderActionResult(view.id, view.status, view.statusDisplay, "操作成功", view.merchantActions), "操作成功")
        }
    }

    private fun find(call: Call): StoredOrder =
        call.merchant.orderBook.orders[call.intParam("id")] ?: throw Refusal(404, "订单不存在")

    /** Applies one merchant action, or refuses it when the order's state does not allow it. */
    private fun act(stored: StoredOrder, body: OrderActionBody): StoredOrder {
        val order = stored.order
        var paid = stored.paid
        val note = listOf(body.reason, body.merchantNote).firstOrNull { !it.isNullOrBlank() } ?: order.merchantNotes
        val changed = when (body.action) {
            "confirm" -> {
                if (stored.status != "pending") throw Refusal(400, "只有待确认的订单可以确认")
                order.copy(status = "confirmed")
            }
            "mark_arrived" -> {
                if (stored.status != "confirmed") throw Refusal(400, "只有已确认的订单可以标记到场")
                order.copy(status = "in_progress")
            }
            "complete" -> {
                if (stored.status != "in_progress") throw Refusal(400, "客人到场后才能完成订单")
                if (stored.balanceDue > 0) {
                    when {
                        body.balanceReceivedOffline == true -> paid = order.totalAmount
                        body.creditComplete == true -> Unit
                        else -> throw Refusal(400, "尾款未结清，请先收取尾款")
                    }
                }
                order.copy(
                    status = "completed",
                    rescheduleStatus = if (order.rescheduleStatus == "pending") "none" else order.rescheduleStatus,
                    refundRequestStatus = if (order.refundRequestStatus == "pending") "none" else order.refundRequestStatus,
                )
            }
            "cancel" -> {
                if (stored.status != "pending" && stored.status != "confirmed") throw Refusal(400, "当前状态的订单不能取消")
                if (body.reason.isNullOrBlank()) throw Refusal(400, "请填写取消原因")
                order.copy(status = "cancelled", rescheduleStatus = "none", refundRequestStatus = "none")
            }
            "reschedule_approve", "reschedule_reject" -> {
                if (order.rescheduleStatus != "pending") throw Refusal(400, "没有待处理的改期申请")
                if (body.action == "reschedule_reject") {
                    order.copy(rescheduleStatus = "rejected")
                } else {
                    order.copy(
                        rescheduleStatus = "approved",
                        bookingSlotLabel = order.rescheduleProposedLabel ?: order.bookingSlotLabel,
                        eventDate = order.rescheduleProposedLabel?.take(10) ?: order.eventDate,
                    )
                }
            }
            "refund_approve", "refund_reject" -> {
                if (order.refundRequestStatus != "pending") throw Refusal(400, "没有待处理的退款申请")
                if (body.action == "refund_reject") {
                    order.copy(refundRequestStatus = "rejected")
                } else {
                    order.copy(status = "refunded", refundRequestStatus = "approved")
                }
            }
            else -> throw Refusal(400, "不支持的操作")
        }
        return StoredOrder(changed.copy(merchantNotes = note), stored.resourceId, paid)
    }

    private class SeedOrder(
        val customer: String,
        val phone: String,
        val status: String,
        val total: Double,
        val paid: Double,
        val eventInDays: Long,
        val createdDaysAgo: Long,
        val resourceId: Int,
        val slot: String,
        val guests: Int,
        val rescheduleInDays: Long? = null,
        val refundReason: String? = null,
    )

    private val RESOURCES = mapOf(11 to "牡丹厅", 12 to "玫瑰厅", 21 to "芙蓉厅")

    private val SEED = mapOf(
        Seed.MAIN_STORE to listOf(
            SeedOrder("张伟", "13900000011", "pending", 12800.0, 2000.0, 14, 0, 11, "晚宴 17:30-21:00", 120),
            SeedOrder("王芳", "13900000012", "confirmed", 8800.0, 3000.0, 0, 10, 12, "午宴 11:00-14:00", 80),
            SeedOrder("刘洋", "13900000013", "in_progress", 6600.0, 6600.0, 0, 20, 11, "晚宴 17:30-21:00", 60),
            SeedOrder("陈静", "13900000014", "completed", 15800.0, 15800.0, -1, 30, 11, "晚宴 17:30-21:00", 150),
            SeedOrder("杨磊", "13900000015", "confirmed", 9900.0, 3000.0, 3, 12, 12, "晚宴 17:30-21:00", 90, rescheduleInDays = 10),
            SeedOrder("赵敏", "13900000016", "confirmed", 7200.0, 2000.0, 7, 6, 12, "午宴 11:00-14:00", 70, refundReason = "行程变更，无法到场"),
            SeedOrder("黄涛", "13900000017", "cancelled", 5000.0, 0.0, 5, 2, 11, "午宴 11:00-14:00", 50),
            SeedOrder("周婷", "13900000018", "pending", 3600.0, 0.0, 1, 0, 12, "午宴 11:00-14:00", 30),
            SeedOrder("吴刚", "13900000019", "completed", 4200.0, 4200.0, -3, 1, 12, "晚宴 17:30-21:00", 40),
        ),
        Seed.SECOND_STORE to listOf(
            SeedOrder("孙丽", "13900000021", "pending", 5600.0, 1000.0, 2, 0, 21, "晚宴 17:30-21:00", 50),
            SeedOrder("马超", "13900000022", "completed", 9600.0, 9600.0, -2, 5, 21, "午宴 11:00-14:00", 100),
        ),
    )

    private fun seed(state: StandInState) {
        val today = LocalDate.now()
        for ((merchantId, seeds) in SEED) {
            val book = state.merchant(merchantId).orderBook
            seeds.forEachIndexed { index, s ->
                val id = state.nextId()
                val created = LocalDateTime.of(today.minusDays(s.createdDaysAgo), LocalTime.of(9 + index % 8, 15))
                val event = today.plusDays(s.eventInDays)
                book.orders[id] = StoredOrder(
                    OrderSummary(
                        id = id,
                        orderNumber = "BK%s%04d".format(created.toLocalDate().toString().replace("-", ""), id % 10_000),
                        customerName = s.customer,
                        contactName = s.customer,
                        contactPhone = s.phone,
                        status = s.status,
                        totalAmount = s.total,
                        eventDate = event.toString(),
                        resourceName = RESOURCES[s.resourceId],
                        bookingSlotLabel = "$event ${s.slot}",
                        guestCount = s.guests,
                        createdAt = created.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                        rescheduleStatus = if (s.rescheduleInDays != null) "pending" else "none",
                        rescheduleProposedLabel = s.rescheduleInDays?.let { "${today.plusDays(it)} ${s.slot}" },
                        refundRequestStatus = if (s.refundReason != null) "pending" else "none",
                        refundCustomerReason = s.refundReason,
                    ),
                    s.resourceId,
                    s.paid,
                )
            }
        }
    }
}

// Stand-in for the merchant-console server, which can't be had here: each store's waitlist (list,
// edit, convert into an order) and the front desk's board of today, computed from the store's
// orders and waitlist.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.FrontdeskHandover
import tech.brarerix.merchant.core.models.FrontdeskInbox
import tech.brarerix.merchant.core.models.FrontdeskQueue
import tech.brarerix.merchant.core.models.FrontdeskSoonItem
import tech.brarerix.merchant.core.models.FrontdeskTodayPayload
import tech.brarerix.merchant.core.models.FrontdeskWaitlistSummary
import tech.brarerix.merchant.core.models.StageBoardOrder
import tech.brarerix.merchant.core.models.StageBoardPayload
import tech.brarerix.merchant.core.models.StageColumn
import tech.brarerix.merchant.core.models.WaitlistConvertResponse
import tech.brarerix.merchant.core.models.WaitlistEntry
import tech.brarerix.merchant.core.models.WaitlistPatchBody
import tech.brarerix.merchant.core.models.WaitlistPayload
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/** A guest waiting for a place: when and where they would like it, and what became of the wish. */
data class Waiter(
    val id: Int,
    val contactName: String,
    val contactPhone: String,
    val date: LocalDate,
    val session: String,
    val resourceId: Int?,
    val guests: Int,
    var status: String = "pending",
    var note: String? = null,
    var orderId: Int? = null,
) {
    /**
     * Only pending and notified entries can be edited or converted. Converted and cancelled ones
     * are refused with 409.
     */
    val convertible: Boolean get() = status == "pending" || status == "notified"
}

class Waitlist {
    val entries = LinkedHashMap<Int, Waiter>()
}

val MerchantStore.waitlist: Waitlist get() = area { Waitlist() }

object FrontdeskRoutes : Area {
    private val STATUS_LABELS = mapOf("pending" to "待处理", "notified" to "已通知", "converted" to "已转单", "cancelled" to "已取消")

    override fun install(router: Router, state: StandInState) {
        seed(state)

        router.get("$MC/waitlist/") { call ->
            call.require("booking.read")
            val merchant = call.merchant
            val status = call.query("status")
            val all = merchant.waitlist.entries.values
            val list = all.filter { status == null || it.status == status }
            ok(WaitlistPayload(list.map { view(merchant, it) }, list.size, all.count { it.convertible }))
        }
        router.patch("$MC/waitlist/{id}/") { call ->
            call.require("booking.write")
            val merchant = call.merchant
            val w = find(call)
            if (!w.convertible) throw Refusal(409, "该候补${STATUS_LABELS[w.status]}，不能修改")
            val body = call.body<WaitlistPatchBody>()
            // A patch may set only pending, notified or cancelled. An entry therefore becomes
            // converted only through the convert route, which also records the new order's id.
            body.status?.let { if (it !in listOf("pending", "notified", "cancelled")) throw Refusal(400, "不支持的状态"); w.status = it }
            body.merchantNote?.let { w.note = it.trim().ifEmpty { null } }
            ok(view(merchant, w), "已保存")
        }
        router.post("$MC/waitlist/{id}/convert/") { call ->
            call.require("booking.write")
            val merchant = call.merchant
            val w = find(call)
            if (!w.convertible) throw Refusal(409, "该候补${STATUS_LABELS[w.status]}，不能转单")
            val resource = w.resourceId?.let { merchant.bookingDesk.resources[it] }
            val stored = state.addDeskOrder(
                call.merchantId, "BK", w.contactName, w.contactPhone, "confirmed", w.date, resource,
                "${w.date} ${w.session}", w.guests, w.note,
            )
            w.status = "converted"
            w.orderId = stored.order.id
            ok(WaitlistConvertResponse(stored.order.id, stored.order.orderNumber), "已转为订单")
        }

        router.get("$MC/frontdesk/today/") { call ->
            call.require("booking.read")
            ok(today(call.merchant, call.query("search")?.trim(), call.query("resource_id")?.toIntOrNull()))
        }
    }

    private fun find(call: Call): Waiter = call.merchant.waitlist.entries[call.intParam("id")] ?: throw Refusal(404, "候补不存在")

    private fun view(merchant: MerchantStore, w: Waiter) = WaitlistEntry(
        id = w.id,
        contactName = w.contactName,
        contactPhone = w.contactPhone,
        preferredWhenLabel = "${w.date} ${w.session} · ${w.guests}人",
        resourceName = w.resourceId?.let { merchant.bookingDesk.resources[it]?.name },
        status = w.status,
        statusDisplay = STATUS_LABELS[w.status],
        note = w.note,
        canConvert = w.convertible,
    )

    /** Start time of an order's slot label ("2026-01-02 午宴 11:00-14:00" gives 11:00). */
    private fun startOf(stored: StoredOrder): LocalTime? =
        Regex("""(\d{2}:\d{2})""").find(stored.order.bookingSlotLabel.orEmpty())?.value?.let { LocalTime.parse(it) }

    private fun today(merchant: MerchantStore, search: String?, resourceId: Int?): FrontdeskTodayPayload {
        val today = LocalDate.now()
        val all = merchant.orderBook.orders.values
        // Today's list leaves out closed orders and sorts by slot start time, then by id. An order
        // whose label has no HH:mm time has a null start, which compareBy puts first.
        val todays = all.filter { it.order.eventDate == today.toString() && !it.closed }
            .sortedWith(compareBy({ startOf(it) }, { it.order.id }))
        val queue = todays.filter { stored ->
            (resourceId == null || stored.resourceId == resourceId) &&
                (search == null || listOfNotNull(stored.order.orderNumber, stored.order.contactName, stored.order.contactPhone).any { it.contains(search, ignoreCase = true) })
        }
        val now = LocalDateTime.now()
        val soon = todays.filter { it.status == "pending" || it.status == "confirmed" }.map { stored ->
            val start = startOf(stored)
            FrontdeskSoonItem(
                orderId = stored.order.id,
                orderNumber = stored.order.orderNumber,
                contactName = stored.order.contactName,
                resourceName = stored.order.resourceName,
                guestCount = stored.order.guestCount,
                minutesUntil = start?.let { Duration.between(now, today.atTime(it)).toMinutes().toInt() }?.takeIf { it >= 0 },
                statusDisplay = StoredOrder.STATUS_LABELS[stored.status],
                time = start?.toString(),
            )
        }
        val waiters = merchant.waitlist.entries.values
        fun column(id: String, label: String, statuses: List<String>) = StageColumn(
            id, label,
            todays.filter { it.status in statuses }.map { stored ->
                StageBoardOrder(
                    orderId = stored.order.id,
                    orderNumber = stored.order.orderNumber,
                    contactName = stored.order.contactName,
                    resourceName = stored.order.resourceName,
                    time = startOf(stored)?.toString(),
                    currentStageLabel = label,
                )
            },
        )
        val stages = listOf(
            column("waiting", "待到场", listOf("pending", "confirmed")),
            column("serving", "进行中", listOf("in_progress")),
            column("done", "已完成", listOf("completed")),
        )
        return FrontdeskTodayPayload(
            date = today.toString(),
            inbox = FrontdeskInbox(
                pendingConfirm = all.count { it.status == "pending" },
                pendingReschedule = all.count { it.order.rescheduleStatus == "pending" },
                pendingRefund = all.count { it.order.refundRequestStatus == "pending" },
            ),
            waitlist = FrontdeskWaitlistSummary(
                pending = waiters.count { it.status == "pending" },
                notified = waiters.count { it.status == "notified" },
                canConvert = waiters.count { it.convertible },
            ),
            startingSoon = soon,
            queue = FrontdeskQueue(queue.map { it.view() }),
            handoverSummary = FrontdeskHandover(
                pendingConfirm = todays.count { it.status == "pending" },
                confirmed = todays.count { it.status == "confirmed" },
                arrived = todays.count { it.status == "in_progress" },
                completedToday = todays.count { it.status == "completed" },
            ),
            stageBoard = StageBoardPayload(today.toString(), stages[0].orders.size + stages[1].orders.size, stages),
        )
    }

    private fun seed(state: StandInState) {
        val today = LocalDate.now()
        val list = state.merchant(Seed.MAIN_STORE).waitlist
        listOf(
            Waiter(state.nextId(), "钱多多", "13900000031", today.plusDays(3), "晚宴 17:30-21:00", 11, 80),
            Waiter(state.nextId(), "孔令辉", "13900000032", today.plusDays(5), "午宴 11:00-14:00", 12, 60, status = "notified", note = "已电话告知"),
            Waiter(state.nextId(), "冯晓", "13900000033", today.plusDays(1), "晚宴 17:30-21:00", null, 20, status = "cancelled"),
        ).forEach { list.entries[it.id] = it }
    }
}

// Stand-in for the merchant-console server, which can't be had here: each store's bookable
// resources, their categories, the booking rules, the slots, the month calendar and bookings made
// at the desk (each one an order in the store's order book).
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.BookableResourceItem
import tech.brarerix.merchant.core.models.BookableResourcesPayload
import tech.brarerix.merchant.core.models.BookingCreateBody
import tech.brarerix.merchant.core.models.BookingCreateResponse
import tech.brarerix.merchant.core.models.BookingRulesPatchBody
import tech.brarerix.merchant.core.models.BookingRulesPayload
import tech.brarerix.merchant.core.models.BookingSlotItem
import tech.brarerix.merchant.core.models.CalendarDay
import tech.brarerix.merchant.core.models.CalendarPayload
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.core.models.ResourceBatchBody
import tech.brarerix.merchant.core.models.ResourceBatchResult
import tech.brarerix.merchant.core.models.ResourceCategoriesPayload
import tech.brarerix.merchant.core.models.ResourceCategoryCreateBody
import tech.brarerix.merchant.core.models.ResourceCategoryDetail
import tech.brarerix.merchant.core.models.ResourceCategoryPatchBody
import tech.brarerix.merchant.core.models.ResourceCreateBody
import tech.brarerix.merchant.core.models.ResourceCreateResponse
import tech.brarerix.merchant.core.models.ResourcePatchBody
import tech.brarerix.merchant.core.models.SlotsGenerateBody
import tech.brarerix.merchant.core.models.SlotsGenerateResult
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit

/** A bookable resource: a hall or room booked by slot, or a dine-in table ([dineIn]). */
data class DeskResource(
    val id: Int,
    var name: String,
    var categoryId: Int?,
    var capacity: Int?,
    var active: Boolean = true,
    val dineIn: Boolean = false,
)

/** A resource category; a zone's [parentId] is its floor (a category of kind "floor"). */
data class DeskCategory(var id: Int, var name: String, var kind: String?, var parentId: Int? = null, var sortOrder: Int? = null)

/** One bookable slot of a resource on a date; it holds [capacity] bookings. */
data class DeskSlot(val id: Int, val resourceId: Int, val date: LocalDate, val name: String, val start: LocalTime, val end: LocalTime, val capacity: Int = 1) {
    val range: String get() = "$start-$end"
}

/** A store's booking desk: resources, categories, rules and slots. */
class BookingDesk {
    val resources = LinkedHashMap<Int, DeskResource>()
    val categories = LinkedHashMap<Int, DeskCategory>()
    val slots = mutableListOf<DeskSlot>()
    var rules = BookingRulesPayload(
        minAdvanceHours = 2,
        maxAdvanceDays = 180,
        slotDurationMinutes = 210,
        bookingReminderHours = 24,
        closedDates = emptyList(),
        closedWeekdays = emptyList(),
        dailySessions = listOf("午宴 11:00-14:00", "晚宴 17:30-21:00"),
        usesOpenAvailability = false,
        confirmationPolicy = "manual",
        requirePaymentToBook = false,
    )

    fun resource(id: Int): DeskResource = resources[id] ?: throw Refusal(404, "资源不存在")

    fun isClosed(date: LocalDate): Boolean =
        date.toString() in rules.closedDates.orEmpty() || date.dayOfWeek.value in rules.closedWeekdays.orEmpty()

    /** The open orders that sit in [slot]: same resource, date and time range. */
    fun bookingsIn(slot: DeskSlot, book: OrderBook): Int = book.orders.values.count {
        !it.closed && it.resourceId == slot.resourceId && it.order.eventDate == slot.date.toString() &&
            it.order.bookingSlotLabel.orEmpty().contains(slot.range)
    }

    fun view(slot: DeskSlot, book: OrderBook): BookingSlotItem {
        val remaining = (slot.capacity - bookingsIn(slot, book)).coerceAtLeast(0)
        return BookingSlotItem(
            id = slot.id,
            resourceId = slot.resourceId,
            slotName = slot.name,
            startTime = LocalDateTime.of(slot.date, slot.start).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
            endTime = LocalDateTime.of(slot.date, slot.end).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
            status = if (remaining > 0) "available" else "full",
            remaining = remaining,
        )
    }

    /** The rules' daily sessions as name, start and end ("午宴 11:00-14:00"). */
    fun sessions(): List<Triple<String, LocalTime, LocalTime>> = rules.dailySessions.orEmpty().map { text ->
        val name = text.substringBefore(' ', "")
        val range = text.substringAfter(' ')
        Triple(name.ifBlank { range }, LocalTime.parse(range.substringBefore('-')), LocalTime.parse(range.substringAfter('-')))
    }

    /** Makes the missing slots of every session for [resourceIds] on [dates]; returns created and replaced. */
    fun generate(state: StandInState, book: OrderBook, dates: List<LocalDate>, resourceIds: List<Int>, overwriteEmpty: Boolean): Pair<Int, Int> {
        var created = 0
        var updated = 0
        for (date in dates.filterNot(::isClosed)) for (rid in resourceIds) for ((name, start, end) in sessions()) {
            val existing = slots.firstOrNull { it.resourceId == rid && it.date == date && it.start == start }
            val capacity = 1
            when {
                existing == null -> {
                    slots += DeskSlot(state.nextId(), rid, date, name, start, end, capacity); created++
                }
                overwriteEmpty && bookingsIn(existing, book) == 0 -> {
                    slots[slots.indexOf(existing)] = existing.copy(name = name, end = end, capacity = capacity); updated++
                }
            }
        }
        return created to updated
    }
}

val MerchantStore.bookingDesk: BookingDesk get() = area { BookingDesk() }

/** Adds an order to the store's order book, tells the live streams, and returns it. */
fun StandInState.addDeskOrder(
    merchantId: Int,
    prefix: String,
    contactName: String?,
    contactPhone: String?,
    status: String,
    date: LocalDate,
    resource: DeskResource?,
    slotLabel: String,
    guests: Int?,
    note: String? = null,
): StoredOrder {
    val id = nextId()
    val now = LocalDateTime.now().withNano(0)
    val order = OrderSummary(
        id = id,
        orderNumber = "%s%s%04d".format(prefix, now.toLocalDate().toString().replace("-", ""), id % 10_000),
        customerName = contactName,
        contactName = contactName,
        contactPhone = contactPhone,
        status = status,
        eventDate = date.toString(),
        resourceName = resource?.name,
        bookingSlotLabel = slotLabel,
        guestCount = guests,
        customerRequirements = note,
        createdAt = now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
        rescheduleStatus = "none",
        refundRequestStatus = "none",
    )
    val stored = StoredOrder(order, resource?.id, 0.0)
    merchant(merchantId).orderBook.orders[id] = stored
    orderChanged(merchantId, id)
    return stored
}

fun parseDate(text: String?, what: String = "日期"): LocalDate = try {
    LocalDate.parse(text?.trim().orEmpty())
} catch (e: DateTimeParseException) {
    throw Refusal(400, "${what}格式不正确")
}

object BookingRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        seed(state)

        // --- resource categories ---
        router.get("$MC/resource-categories/") { call ->
            call.require("booking.read")
            val desk = call.merchant.bookingDesk
            ok(ResourceCategoriesPayload(desk.categories.values.map { detail(desk, it) }))
        }
        router.post("$MC/resource-categories/") { call ->
            call.require("booking.write")
            val desk = call.merchant.bookingDesk
            val body = call.body<ResourceCategoryCreateBody>()
            val name = body.name.trim().ifEmpty { throw Refusal(400, "请填写分类名称") }
            if (desk.categories.values.any { it.name == name }) throw Refusal(409, "分类名称已存在")
            body.parentId?.let { if (it !in desk.categories) throw Refusal(400, "上级分类不存在") }
            val c = DeskCategory(state.nextId(), name, body.kind ?: "zone", body.parentId, body.sortOrder)
            desk.categories[c.id] = c
            ok(detail(desk, c))
        }
        router.patch("$MC/resource-categories/{id}/") { call ->
            call.require("booking.write")
            val desk = call.merchant.bookingDesk
            val c = desk.categories[call.intParam("id")] ?: throw Refusal(404, "分类不存在")
            val body = call.body<ResourceCategoryPatchBody>()
            body.name?.trim()?.let { name ->
                if (name.isEmpty()) throw Refusal(400, "请填写分类名称")
                if (desk.categories.values.any { it.id != c.id && it.name == name }) throw Refusal(409, "分类名称已存在")
                c.name = name
            }
            body.kind?.let { c.kind = it }
            body.parentId?.let { if (it == c.id || it !in desk.categories) throw Refusal(400, "上级分类无效"); c.parentId = it }
            body.sortOrder?.let { c.sortOrder = it }
            ok(detail(desk, c))
        }
        router.delete("$MC/resource-categories/{id}/") { call ->
            call.require("booking.write")
            val desk = call.merchant.bookingDesk
            val id = call.intParam("id")
            if (id !in desk.categories) throw Refusal(404, "分类不存在")
            if (desk.resources.values.any { it.categoryId == id } || desk.categories.values.any { it.parentId == id }) {
                throw Refusal(409, "分类下还有资源，不能删除")
            }
            desk.categories.remove(id)
            done("已删除")
        }

        // --- resources ---
        router.get("$MC/resources/") { call ->
            call.require("booking.read")
            val activeOnly = call.query("active_only") == "1"
            val list = call.merchant.bookingDesk.resources.values.filter { !activeOnly || it.active }
            ok(BookableResourcesPayload(list.map { BookableResourceItem(it.id, it.name, it.name, it.active, it.capacity) }, "slot"))
        }
        router.post("$MC/resources/") { call ->
            call.require("booking.write")
            val desk = call.merchant.bookingDesk
            val body = call.body<ResourceCreateBody>()
            val name = body.name.trim().ifEmpty { throw Refusal(400, "请填写资源名称") }
            if (desk.resources.values.any { it.name == name }) throw Refusal(409, "资源名称已存在")
            body.categoryId?.let { if (it !in desk.categories) throw Refusal(400, "分类不存在") }
            if ((body.capacity ?: 1) < 1) throw Refusal(400, "容量须为正整数")
            val r = DeskResource(state.nextId(), name, body.categoryId, body.capacity, body.isActive ?: true, body.resourceType == "dine_in")
            desk.resources[r.id] = r
            ok(ResourceCreateResponse(r.id))
        }
        router.post("$MC/resources/batch/") { call ->
            call.require("booking.write")
            ok(batch(state, call.merchant, call.body()))
        }
        router.patch("$MC/resources/{id}/") { call ->
            call.require("booking.write")
            val desk = call.merchant.bookingDesk
            val r = desk.resource(call.intParam("id"))
            val body = call.body<ResourcePatchBody>()
            body.name?.trim()?.let { name ->
                if (name.isEmpty()) throw Refusal(400, "请填写资源名称")
                if (desk.resources.values.any { it.id != r.id && it.name == name }) throw Refusal(409, "资源名称已存在")
                r.name = name
            }
            body.capacity?.let { if (it < 1) throw Refusal(400, "容量须为正整数"); r.capacity = it }
            body.categoryId?.let { if (it !in desk.categories) throw Refusal(400, "分类不存在"); r.categoryId = it }
            body.isActive?.let { r.active = it }
            done("已保存")
        }
        router.delete("$MC/resources/{id}/") { call ->
            call.require("booking.write")
            val merchant = call.merchant
            val desk = merchant.bookingDesk
            val r = desk.resource(call.intParam("id"))
            if (inUse(merchant, r)) throw Refusal(409, "该资源有未完成的预约，不能删除")
            desk.resources.remove(r.id)
            desk.slots.removeAll { it.resourceId == r.id }
            done("已删除")
        }

        // --- rules ---
        router.get("$MC/booking-rules/") { call ->
            call.require("booking.read")
            ok(call.merchant.bookingDesk.rules)
        }
        router.patch("$MC/booking-rules/") { call ->
            call.require("booking.write")
            val desk = call.merchant.bookingDesk
            val body = call.body<BookingRulesPatchBody>()
            body.minAdvanceHours?.let { if (it < 0) throw Refusal(400, "最少提前小时数不能为负") }
            body.maxAdvanceDays?.let { if (it !in 1..365) throw Refusal(400, "最多提前天数须在 1 到 365 之间") }
            body.bookingReminderHours?.let { if (it < 0) throw Refusal(400, "提醒小时数不能为负") }
            body.closedWeekdays?.let { if (it.any { d -> d !in 1..7 }) throw Refusal(400, "休息日须为 1 到 7") }
            body.closedDates?.forEach { parseDate(it, "休息日期") }
            body.dailySessions?.forEach { s ->
                if (!Regex("""(\S+ )?\d{2}:\d{2}-\d{2}:\d{2}""").matches(s)) throw Refusal(400, "场次格式不正确")
            }
            val r = desk.rules
            desk.rules = r.copy(
                minAdvanceHours = body.minAdvanceHours ?: r.minAdvanceHours,
                maxAdvanceDays = body.maxAdvanceDays ?: r.maxAdvanceDays,
                bookingReminderHours = body.bookingReminderHours ?: r.bookingReminderHours,
                closedDates = body.closedDates?.map { it.trim() }?.distinct()?.sorted() ?: r.closedDates,
                closedWeekdays = body.closedWeekdays?.distinct()?.sorted() ?: r.closedWeekdays,
                slotDurationMinutes = body.slotDurationMinutes ?: r.slotDurationMinutes,
                dailySessions = body.dailySessions ?: r.dailySessions,
                confirmationPolicy = body.confirmationPolicy ?: r.confirmationPolicy,
                requirePaymentToBook = body.requirePaymentToBook ?: r.requirePaymentToBook,
            )
            ok(desk.rules, "已保存")
        }

        // --- slots ---
        router.get("$MC/slots/") { call ->
            call.require("booking.read")
            val merchant = call.merchant
            val date = parseDate(call.query("date"))
            val rid = call.query("resource_id")?.toIntOrNull()
            val desk = merchant.bookingDesk
            val list = desk.slots.filter { it.date == date && (rid == null || it.resourceId == rid) }.sortedBy { it.start }
            ok(list.map { desk.view(it, merchant.orderBook) })
        }
        router.post("$MC/slots/generate/") { call ->
            call.require("booking.write")
            val merchant = call.merchant
            val desk = merchant.bookingDesk
            val body = call.body<SlotsGenerateBody>()
            val from = parseDate(body.from, "开始日期")
            val to = parseDate(body.to, "结束日期")
            if (to < from) throw Refusal(400, "结束日期不能早于开始日期")
            if (ChronoUnit.DAYS.between(from, to) >= 92) throw Refusal(400, "一次最多生成 92 天")
            val ids = body.resourceIds ?: desk.resources.values.filter { it.active && !it.dineIn }.map { it.id }
            ids.forEach { desk.resource(it) }
            val dates = generateSequence(from) { it.plusDays(1) }.takeWhile { it <= to }.toList()
            val (created, updated) = desk.generate(state, merchant.orderBook, dates, ids, body.overwriteEmpty)
            ok(SlotsGenerateResult(created, if (body.overwriteEmpty) updated else null))
        }

        // --- calendar and bookings ---
        router.get("$MC/booking/calendar/") { call ->
            call.require("booking.read")
            val merchant = call.merchant
            val month = call.query("month")?.let {
                try { YearMonth.parse(it) } catch (e: DateTimeParseException) { throw Refusal(400, "月份格式不正确") }
            } ?: YearMonth.now()
            val desk = merchant.bookingDesk
            val orders = merchant.orderBook.orders.values.filter { it.status != "cancelled" }
            val today = LocalDate.now()
            val days = (1..month.lengthOfMonth()).map { d ->
                val date = month.atDay(d)
                CalendarDay(
                    date = date.toString(),
                    bookable = !desk.isClosed(date) && date >= today,
                    isClosed = desk.isClosed(date),
                    orders = orders.filter { it.order.eventDate == date.toString() }
                        .sortedWith(compareBy({ it.order.bookingSlotLabel }, { it.order.id })).map { it.view() },
                )
            }
            ok(CalendarPayload("slot", days))
        }
        router.post("$MC/bookings/create/") { call ->
            call.require("booking.write")
            ok(create(state, call.merchantId, call.merchant, call.body()), "预约已创建")
        }
    }

    private fun detail(desk: BookingDesk, c: DeskCategory) = ResourceCategoryDetail(
        id = c.id, name = c.name, parentId = c.parentId, kind = c.kind, sortOrder = c.sortOrder, isActive = true,
        resourceCount = desk.resources.values.count { it.categoryId == c.id },
    )

    /** An open booking from today on, or an open table session, keeps a resource. */
    private fun inUse(merchant: MerchantStore, r: DeskResource): Boolean {
        val today = LocalDate.now().toString()
        return merchant.orderBook.orders.values.any {
            it.resourceId == r.id && !it.closed && it.status != "completed" && it.order.eventDate.orEmpty() >= today
        } || merchant.posFloor.sessions.containsKey(r.id)
    }

    private fun batch(state: StandInState, merchant: MerchantStore, body: ResourceBatchBody): ResourceBatchResult {
        val desk = merchant.bookingDesk
        val prefix = body.prefix.trim().ifEmpty { throw Refusal(400, "请填写前缀") }
        if (body.start < 0 || body.end < body.start) throw Refusal(400, "编号范围不正确")
        if (body.end - body.start >= 200) throw Refusal(400, "一次最多 200 张")
        if (body.capacity < 1) throw Refusal(400, "容量须为正整数")
        val names = (body.start..body.end).map { prefix + it.toString().padStart(body.padWidth.coerceIn(0, 6), '0') }
        var created = 0
        var skipped = 0
        var removed = 0
        var blocked = 0
        when (body.action) {
            "create" -> {
                val categoryId = body.categoryName?.trim()?.takeIf { it.isNotEmpty() }?.let { name ->
                    desk.categories.values.firstOrNull { it.name == name }?.id
                        ?: DeskCategory(state.nextId(), name, "zone").also { desk.categories[it.id] = it }.id
                }
                for (name in names) {
                    if (desk.resources.values.any { it.name == name }) {
                        if (!body.skipExisting) throw Refusal(409, "资源 $name 已存在")
                        skipped++
                    } else {
                        val r = DeskResource(state.nextId(), name, categoryId, body.capacity, true, body.usageMode == "dine_in")
                        desk.resources[r.id] = r
                        created++
                    }
                }
            }
            "remove" -> for (name in names) {
                val r = desk.resources.values.firstOrNull { it.name == name } ?: continue
                if (inUse(merchant, r)) {
                    blocked++
                } else {
                    desk.resources.remove(r.id)
                    desk.slots.removeAll { it.resourceId == r.id }
                    removed++
                }
            }
            else -> throw Refusal(400, "不支持的操作")
        }
        return ResourceBatchResult(created, skipped, removed, blocked, names.size, names.first(), names.last())
    }

    private fun create(state: StandInState, merchantId: Int, merchant: MerchantStore, body: BookingCreateBody): BookingCreateResponse {
        val desk = merchant.bookingDesk
        val name = body.contactName.trim().ifEmpty { throw Refusal(400, "请填写联系人") }
        val phone = body.contactPhone.trim()
        if (!Regex("""1\d{10}""").matches(phone)) throw Refusal(400, "手机号格式不正确")
        val date = parseDate(body.date)
        if (date < LocalDate.now()) throw Refusal(400, "不能预约过去的日期")
        if (desk.isClosed(date)) throw Refusal(400, "该日期休息，不可预约")
        val guests = body.guestCount ?: 1
        if (guests < 1) throw Refusal(400, "人数须为正整数")
        val resource = body.resourceId?.let { desk.resource(it) }
        if (resource != null && !resource.active) throw Refusal(400, "该资源已停用")
        resource?.capacity?.let { if (guests > it) throw Refusal(400, "人数超过容量（$it 人）") }
        // A slot by its id, or else the slot of that resource and date starting at the given time.
        val start = body.startTime.trim().substringAfter('T').take(5)
        val slot = body.slotId?.let { id -> desk.slots.firstOrNull { it.id == id } ?: throw Refusal(404, "时段不存在") }
            ?: desk.slots.firstOrNull { it.resourceId == resource?.id && it.date == date && it.start.toString() == start }
        if (slot != null) {
            if (slot.date != date || (resource != null && slot.resourceId != resource.id)) throw Refusal(400, "时段与日期或资源不符")
            if (desk.bookingsIn(slot, merchant.orderBook) >= slot.capacity) throw Refusal(409, "该时段已约满")
        } else {
            try { LocalTime.parse(start) } catch (e: DateTimeParseException) { throw Refusal(400, "开始时间格式不正确") }
        }
        val bookedResource = resource ?: slot?.let { desk.resource(it.resourceId) }
        val label = slot?.let { "$date ${it.name} ${it.range}" } ?: "$date $start"
        val stored = state.addDeskOrder(merchantId, "BK", name, phone, "confirmed", date, bookedResource, label, guests, body.requirements)
        return BookingCreateResponse(stored.order.id, stored.order.orderNumber, bookedResource?.name, slot?.range ?: start)
    }

    private fun seed(state: StandInState) {
        val today = LocalDate.now()
        for ((merchantId, halls) in mapOf(
            Seed.MAIN_STORE to listOf(Triple(11, "牡丹厅", 200), Triple(12, "玫瑰厅", 120)),
            Seed.SECOND_STORE to listOf(Triple(21, "芙蓉厅", 150)),
        )) {
            val merchant = state.merchant(merchantId)
            val desk = merchant.bookingDesk
            val hall = DeskCategory(state.nextId(), "宴会厅", "hall").also { desk.categories[it.id] = it }
            halls.forEach { (id, name, capacity) -> desk.resources[id] = DeskResource(id, name, hall.id, capacity) }
            desk.generate(state, merchant.orderBook, (0L..2L).map { today.plusDays(it) }, halls.map { it.first }, false)
        }
        // The main store's dining floors, zones and tables.
        val desk = state.merchant(Seed.MAIN_STORE).bookingDesk
        val floor1 = DeskCategory(state.nextId(), "1楼", "floor").also { desk.categories[it.id] = it }
        val floor2 = DeskCategory(state.nextId(), "2楼", "floor").also { desk.categories[it.id] = it }
        val zoneA = DeskCategory(state.nextId(), "A区", "zone", floor1.id).also { desk.categories[it.id] = it }
        val rooms = DeskCategory(state.nextId(), "包间", "zone", floor2.id).also { desk.categories[it.id] = it }
        listOf("A01" to zoneA, "A02" to zoneA, "A03" to zoneA, "B01" to rooms, "B02" to rooms).forEach { (name, zone) ->
            val r = DeskResource(state.nextId(), name, zone.id, if (zone == rooms) 10 else 4, dineIn = true)
            desk.resources[r.id] = r
        }
    }
}

// Stand-in for the merchant-console server, which can't be had here: each store's kitchen desk
// (dining lines that reached the kitchen, tickets per station, the print queue, print schemes,
// ingredients, recipes and the deduct-on-serve setting) and the kitchen ticket and print routes.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.DiningLine
import tech.brarerix.merchant.core.models.DiningSessionInfo
import tech.brarerix.merchant.core.models.KitchenBulkServeBody
import tech.brarerix.merchant.core.models.KitchenBulkServeResult
import tech.brarerix.merchant.core.models.KitchenPrintQueueBatchBody
import tech.brarerix.merchant.core.models.KitchenPrintQueueCancelBatchResult
import tech.brarerix.merchant.core.models.KitchenPrintQueueForceBody
import tech.brarerix.merchant.core.models.KitchenPrintQueueItem
import tech.brarerix.merchant.core.models.KitchenPrintQueuePayload
import tech.brarerix.merchant.core.models.KitchenPrintQueueRetryBatchResult
import tech.brarerix.merchant.core.models.KitchenPrintQueueSummary
import tech.brarerix.merchant.core.models.KitchenPrintSchemeRecord
import tech.brarerix.merchant.core.models.KitchenPrintSchemesPayload
import tech.brarerix.merchant.core.models.KitchenStationRecord
import tech.brarerix.merchant.core.models.KitchenTicketActionBody
import tech.brarerix.merchant.core.models.KitchenTicketLine
import tech.brarerix.merchant.core.models.KitchenTicketRecord
import tech.brarerix.merchant.core.models.KitchenTicketsPayload
import java.math.BigDecimal

/** The stations, ingredients and recipes seeded in every store, for the seeded menu's dishes. */
object KitchenSeed {
    val STATIONS = linkedMapOf("hot" to "热菜档", "staple" to "主食档")

    /** Menu category id to the station that cooks it; anything else goes to the hot station. */
    val STATION_OF_CATEGORY = mapOf(71 to "hot", 72 to "staple")

    /** name, unit, standard cost, stock. */
    val INGREDIENTS = listOf(
        listOf("羊肉", "kg", "68.00", "3"),
        listOf("鸡肉", "kg", "26.00", "8"),
        listOf("土豆", "kg", "4.00", "10"),
        listOf("洋葱", "kg", "5.00", "3"),
        listOf("时蔬", "kg", "10.00", "5"),
        listOf("面粉", "kg", "6.00", "20"),
        listOf("酸奶", "杯", "3.00", "30"),
        listOf("食用油", "L", "15.00", "10"),
    )

    /** Menu item id to (ingredient name, qty per portion). */
    val BOM = mapOf(
        9101 to listOf("羊肉" to "0.5", "洋葱" to "0.1"),
        9102 to listOf("鸡肉" to "0.8", "土豆" to "0.3", "面粉" to "0.1"),
        9103 to listOf("时蔬" to "0.4"),
        9104 to listOf("面粉" to "0.25", "羊肉" to "0.25"),
        9105 to listOf("酸奶" to "1"),
    )
}

class StoredIngredient(val id: Int, var name: String, var unit: String?, val standardCost: BigDecimal?, var stock: BigDecimal, val sortOrder: Int)

class Ticket(val id: Int, val orderId: Int, val station: String, var status: String, val lines: List<DiningLine>)

class PrintJob(
    val jobId: String,
    val ticketId: Int,
    val purpose: String,
    var status: String,
    var attempts: Int = 0,
    var lastError: String = "",
)

/**
 * One store's kitchen. Tickets come from the dining lines sent on in each order's dining tab
 * ([MerchantStore.diningDesk]): [sync] opens one ticket per station for lines not seen yet, each
 * with a print job.
 */
class KitchenDesk {
    private val ticketedLines = HashSet<Int>()
    val tickets = LinkedHashMap<Int, Ticket>()
    val jobs = LinkedHashMap<String, PrintJob>()
    val ingredients = LinkedHashMap<Int, StoredIngredient>()

    /** Recipe lines of each dish: ingredient id to qty per portion. */
    val bom = HashMap<Int, List<Pair<Int, BigDecimal>>>()
    val schemes = mutableListOf<KitchenPrintSchemeRecord>()
    var deductOnServe = false
    private var jobSeq = 0

    fun sync(state: StandInState, store: MerchantStore) {
        for ((orderId, tab) in store.diningDesk.tabs.entries.sortedBy { it.key }) {
            val fresh = tab.lines.filter { it.status == "sent" && it.id !in ticketedLines }
            fresh.groupBy { stationOf(store.menuBook, it) }.forEach { (station, lines) ->
                val ticket = Ticket(state.nextId(), orderId, station, "pending", lines)
                tickets[ticket.id] = ticket
                queue(ticket, "送厨")
            }
            fresh.forEach { ticketedLines += it.id }
        }
    }

    fun queue(ticket: Ticket, purpose: String): PrintJob =
        PrintJob("KP%05d".format(++jobSeq), ticket.id, purpose, "pending").also { jobs[it.jobId] = it }

    private fun stationOf(menu: MenuBook, line: DiningLine): String {
        val category = menu.items[line.menuItemId]?.categoryId ?: menu.combos[line.menuComboId]?.categoryId
        return KitchenSeed.STATION_OF_CATEGORY[category] ?: "hot"
    }

    fun ingredientByName(name: String) = ingredients.values.firstOrNull { it.name == name }

    /** Marks [ticket] served; with deduct-on-serve on, its dishes' recipes come off the stock. */
    fun serve(ticket: Ticket) {
        ticket.status = "served"
        if (!deductOnServe) return
        for (line in ticket.lines) {
            for ((ingredientId, perPortion) in bom[line.menuItemId].orEmpty()) {
                val ingredient = ingredients[ingredientId] ?: continue
                ingredient.stock -= perPortion * BigDecimal(line.qty)
            }
        }
    }

    /** A ticket is void once its order is cancelled or refunded before it was served. */
    fun statusOf(ticket: Ticket, book: OrderBook): String =
        if (ticket.status != "served" && book.orders[ticket.orderId]?.closed != false) "void" else ticket.status
}

val MerchantStore.kitchenDesk: KitchenDesk get() = area { KitchenDesk() }

object KitchenRoutes : Area {
    private val JOB_LABELS = mapOf(
        "pending" to "待打印", "delivering" to "出纸中", "failed" to "失败", "done" to "已打印", "cancelled" to "已取消",
    )

    override fun install(router: Router, state: StandInState) {
        state.merchants.values.forEach { seed(state, it) }

        router.get("$MC/kitchen/tickets/") { call ->
            call.require("booking.read")
            val desk = desk(call)
            val book = call.merchant.orderBook
            val status = call.query("status")
            val station = call.query("station")
            val tickets = desk.tickets.values
                .filter { (status == null || desk.statusOf(it, book) == status) && (station == null || it.station == station) }
                .take(call.intQuery("limit", 80))
                .map { view(it, desk, book) }
            val stations = desk.tickets.values.map { it.station }.distinct()
                .sortedBy { KitchenSeed.STATIONS.keys.indexOf(it) }
                .map { KitchenStationRecord(it, KitchenSeed.STATIONS[it] ?: it) }
            ok(KitchenTicketsPayload(tickets, stations))
        }

        router.post("$MC/kitchen/tickets/bulk-serve/") { call ->
            call.require("booking.write")
            val body = call.body<KitchenBulkServeBody>()
            val desk = desk(call)
            val book = call.merchant.orderBook
            val status = body.status?.takeIf { it.isNotBlank() }
            val station = body.station?.takeIf { it.isNotBlank() }
            val servable = desk.tickets.values.filter {
                val current = desk.statusOf(it, book)
                (current == "pending" || current == "printed") &&
                    (status == null || current == status) && (station == null || it.station == station)
            }
            servable.forEach { desk.serve(it) }
            ok(KitchenBulkServeResult(servable.size))
        }

        router.patch("$MC/kitchen/tickets/{id}/") { call ->
            call.require("booking.write")
            val desk = desk(call)
            val ticket = desk.tickets[call.intParam("id")] ?: throw Refusal(404, "送厨单不存在")
            val current = desk.statusOf(ticket, call.merchant.orderBook)
            when (call.body<KitchenTicketActionBody>().action) {
                "served" -> {
                    if (current != "pending" && current != "printed") throw Refusal(400, "该送厨单已出菜或已作废")
                    desk.serve(ticket)
                }
                "reprint" -> {
                    if (current == "void") throw Refusal(400, "订单已取消，送厨单已作废")
                    desk.queue(ticket, "重打")
                }
                else -> throw Refusal(400, "不支持的操作")
            }
            done("操作成功")
        }

        router.get("$MC/kitchen/print-queue/") { call ->
            call.require("booking.read")
            val desk = desk(call)
            val jobs = desk.jobs.values.filter { it.status != "done" }
            fun count(status: String) = jobs.count { it.status == status }
            ok(
                KitchenPrintQueuePayload(
                    KitchenPrintQueueSummary(count("pending"), count("delivering"), count("failed")),
                    jobs.reversed().take(call.intQuery("limit", 80)).map { jobView(it, desk, call.merchant.orderBook) },
                ),
            )
        }

        router.post("$MC/kitchen/print-queue/cancel-batch/") { call ->
            call.require("booking.write")
            val body = call.body<KitchenPrintQueueBatchBody>()
            val done = batch(call, body) { cancel(it, body.force) }
            ok(KitchenPrintQueueCancelBatchResult(done.size, done))
        }

        router.post("$MC/kitchen/print-queue/retry-batch/") { call ->
            call.require("booking.write")
            val body = call.body<KitchenPrintQueueBatchBody>()
            val done = batch(call, body) { retry(it, body.force) }
            ok(KitchenPrintQueueRetryBatchResult(done.size, done))
        }

        router.post("$MC/kitchen/print-queue/{jobId}/cancel/") { call ->
            call.require("booking.write")
            cancel(job(call), call.body<KitchenPrintQueueForceBody>().force)
            done("已取消")
        }

        router.post("$MC/kitchen/print-queue/{jobId}/retry/") { call ->
            call.require("booking.write")
            retry(job(call), call.body<KitchenPrintQueueForceBody>().force)
            done("已重新排队")
        }

        router.get("$MC/kitchen/print-schemes/") { call ->
            call.require("merchant.read")
            ok(KitchenPrintSchemesPayload(items = call.merchant.kitchenDesk.schemes))
        }
    }

    /** The store's kitchen desk, with the dining lines sent on since the last call ticketed. */
    private fun desk(call: Call): KitchenDesk = call.merchant.kitchenDesk.also { it.sync(call.state, call.merchant) }

    private fun job(call: Call): PrintJob =
        desk(call).jobs[call.params["jobId"]] ?: throw Refusal(404, "打印任务不存在")

    private fun cancel(job: PrintJob, force: Boolean) {
        when (job.status) {
            "done", "cancelled" -> throw Refusal(400, "任务已结束，不能取消")
            "delivering" -> if (!force) throw Refusal(400, "正在出纸，需强制取消")
        }
        job.status = "cancelled"
    }

    /** Puts a failed or cancelled job back in the queue; [force] also re-sends a waiting one. */
    private fun retry(job: PrintJob, force: Boolean) {
        val allowed = job.status == "failed" || job.status == "cancelled" || (force && job.status != "done")
        if (!allowed) throw Refusal(400, "只有失败或已取消的任务可以重试")
        job.status = "pending"
        job.attempts += 1
        job.lastError = ""
    }

    /** Applies [action] to each listed job it allows; the ids it was applied to. */
    private fun batch(call: Call, body: KitchenPrintQueueBatchBody, action: (PrintJob) -> Unit): List<String> {
        if (body.jobIds.isEmpty()) throw Refusal(400, "请选择打印任务")
        val jobs = desk(call).jobs
        return body.jobIds.filter { id -> jobs[id]?.let { runCatching { action(it) }.isSuccess } == true }
    }

    private fun view(ticket: Ticket, desk: KitchenDesk, book: OrderBook) = KitchenTicketRecord(
        id = ticket.id,
        orderId = ticket.orderId,
        orderNumber = book.orders[ticket.orderId]?.order?.orderNumber.orEmpty(),
        stationCode = ticket.station,
        stationName = KitchenSeed.STATIONS[ticket.station] ?: ticket.station,
        status = desk.statusOf(ticket, book),
        lines = ticket.lines.map { KitchenTicketLine(it.id, it.title, it.qty) },
    )

    private fun jobView(job: PrintJob, desk: KitchenDesk, book: OrderBook): KitchenPrintQueueItem {
        val ticket = desk.tickets.getValue(job.ticketId)
        val order = book.orders[ticket.orderId]?.order
        val stationName = KitchenSeed.STATIONS[ticket.station] ?: ticket.station
        val summary = ticket.lines.joinToString(" · ") { "${it.title} ×${it.qty}" }
        val retryable = job.status == "failed" || job.status == "cancelled"
        return KitchenPrintQueueItem(
            jobId = job.jobId,
            status = job.status,
            statusLabel = JOB_LABELS.getValue(job.status),
            eventLabel = job.purpose,
            printKindLabel = "厨打单",
            textPreview = summary,
            deviceLabel = "${stationName}打印机",
            orderId = ticket.orderId,
            resourceLabel = order?.resourceName.orEmpty(),
            canCancel = job.status == "pending" || job.status == "delivering" || job.status == "failed",
            canRetry = retryable,
            failureReason = job.lastError.ifBlank { null },
            stationName = stationName,
            purpose = job.purpose,
            docType = "kitchen_ticket",
            orderNumber = order?.orderNumber.orEmpty(),
            printerName = "${stationName}打印机",
            target = "station:${ticket.station}",
            attemptCount = job.attempts,
            linesSummary = summary,
            lastError = job.lastError,
            canPrint = retryable,
        )
    }

    private fun seed(state: StandInState, store: MerchantStore) {
        val desk = store.kitchenDesk
        KitchenSeed.INGREDIENTS.forEachIndexed { index, (name, unit, cost, stock) ->
            val id = state.nextId()
            desk.ingredients[id] = StoredIngredient(id, name, unit, BigDecimal(cost), BigDecimal(stock), index + 1)
        }
        for ((dishId, lines) in KitchenSeed.BOM) {
            desk.bom[dishId] = lines.map { (name, qty) -> desk.ingredientByName(name)!!.id to BigDecimal(qty) }
        }
        val menu = store.menuBook
        KitchenSeed.STATIONS.forEach { (code, name) ->
            val count = menu.items.values.count { (KitchenSeed.STATION_OF_CATEGORY[it.categoryId] ?: "hot") == code }
            desk.schemes += KitchenPrintSchemeRecord(state.nextId(), "${name}出品单", "kitchen", true, count)
        }
        if (store.id != Seed.MAIN_STORE) return
        // The seeded banquets' dining tabs: a table count of each dish, sent on or still a draft.
        val orders = store.orderBook.orders.values.associateBy { it.order.customerName }
        fun tab(customer: String, status: String, vararg itemIds: Int) {
            val order = orders.getValue(customer).order
            val tables = ((order.guestCount ?: 10) + 9) / 10
            val tab = store.diningDesk.tabs.getOrPut(order.id) { DiningTab() }
            tab.session = DiningSessionInfo(state.nextId(), "open", true, order.guestCount)
            for (itemId in itemIds) {
                val item = menu.items.getValue(itemId)
                val total = BigDecimal(item.price) * BigDecimal(tables)
                tab.lines += DiningLine(
                    id = state.nextId(), menuItemId = item.id, name = item.name, qty = tables, unitPrice = item.price!!,
                    lineTotal = total.setScale(2).toPlainString(), status = status,
                    statusLabel = if (status == "sent") "已下单" else "待下单",
                )
            }
        }
        tab("刘洋", "sent", 9101, 9104, 9105)
        desk.sync(state, store)
        // Today's first banquet is mid-service: hot dishes served, the staple ticket printed.
        desk.tickets.values.forEach { ticket -> if (ticket.station == "hot") desk.serve(ticket) else ticket.status = "printed" }
        desk.jobs.values.forEach { it.status = "done"; it.attempts = 1 }
        // Today's second banquet waits on its tickets: the hot one's print failed.
        tab("王芳", "sent", 9102, 9103, 9104)
        tab("杨磊", "sent", 9101, 9102, 9104)
        desk.sync(state, store)
        val hotJob = desk.jobs.values.first { it.status == "pending" && desk.tickets.getValue(it.ticketId).station == "hot" }
        hotJob.status = "failed"; hotJob.attempts = 2; hotJob.lastError = "打印机缺纸"
        tab("周婷", "draft", 9103, 9105)
    }
}

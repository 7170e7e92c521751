// Stand-in for the merchant-console server, which can't be had here: the prep calendar and a
// day's prep list, worked out from the orders' dining lines (sent on, and drafts) and the recipes.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.DiningLine
import tech.brarerix.merchant.core.models.PrepCalendarDay
import tech.brarerix.merchant.core.models.PrepCalendarPayload
import tech.brarerix.merchant.core.models.PrepCalendarTotals
import tech.brarerix.merchant.core.models.PrepListDish
import tech.brarerix.merchant.core.models.PrepListIngredient
import tech.brarerix.merchant.core.models.PrepListOrder
import tech.brarerix.merchant.core.models.PrepListPayload
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.format.DateTimeParseException

object PrepRoutes : Area {
    private val SCENES = mapOf("all" to "全部", "banquet" to "宴会", "walk_in" to "散台")

    /** An open order of the day with the lines it has on the kitchen desk. */
    private class DayOrder(val stored: StoredOrder, val lines: List<DiningLine>, val drafts: List<DiningLine>)

    override fun install(router: Router, state: StandInState) {
        router.get("$MC/dining/prep-calendar/") { call ->
            call.require("booking.read")
            val from = date(call, "from")
            val to = date(call, "to")
            if (to < from || from.plusDays(62) < to) throw Refusal(400, "日期范围无效")
            val scene = scene(call)
            val days = generateSequence(from) { it.plusDays(1) }.takeWhile { it <= to }.map { day ->
                val orders = dayOrders(call, day, scene).filter { it.lines.isNotEmpty() }
                PrepCalendarDay(
                    eventDate = day.toString(),
                    weekday = day.dayOfWeek.value,
                    isToday = day == LocalDate.now(),
                    orderCount = orders.size,
                    lineCount = orders.sumOf { it.lines.size },
                    dishSkuCount = orders.flatMap { it.lines }.map { it.title }.distinct().size,
                    hasActivity = orders.isNotEmpty(),
                    hasRsvpPending = false,
                )
            }.toList()
            val active = days.filter { it.hasActivity == true }
            ok(
                PrepCalendarPayload(
                    from.toString(), to.toString(), scene, SCENES[scene], days,
                    PrepCalendarTotals(active.size, active.sumOf { it.orderCount ?: 0 }, active.sumOf { it.lineCount ?: 0 }),
                ),
            )
        }

        router.get("$MC/dining/prep-list/") { call ->
            call.require("booking.read")
            val day = date(call, "event_date")
            val scene = scene(call)
            val includeBom = call.query("include_bom") == "1"
            val desk = call.merchant.kitchenDesk
            val orders = dayOrders(call, day, scene)
            val lines = orders.flatMap { it.lines }
            val drafts = orders.flatMap { it.drafts }
            val revenue = total(lines)

            // Each ingredient's need for the day: portions times the recipe's qty per portion.
            val need = LinkedHashMap<Int, BigDecimal>()
            for (line in lines) {
                for ((ingredientId, perPortion) in desk.bom[line.menuItemId].orEmpty()) {
                    need[ingredientId] = (need[ingredientId] ?: BigDecimal.ZERO) + perPortion * BigDecimal(line.qty)
                }
            }
            val ingredients = if (!includeBom) emptyList() else need.map { (id, qty) ->
                val ingredient = desk.ingredients.getValue(id)
                PrepListIngredient(
                    ingredientId = id,
                    name = ingredient.name,
                    unit = ingredient.unit,
                    qty = InventoryRoutes.plain(qty),
                    standardCost = ingredient.standardCost?.setScale(2)?.toPlainString(),
                    stockQty = InventoryRoutes.plain(ingredient.stock),
                    lineCost = ingredient.standardCost?.let { money(it * qty) },
                )
            }
            val cost = if (includeBom && need.isNotEmpty()) {
                need.entries.sumOf { (id, qty) -> (desk.ingredients.getValue(id).standardCost ?: BigDecimal.ZERO) * qty }
            } else {
                null
            }
            val dishes = dishes(lines)
            ok(
                PrepListPayload(
                    eventDate = day.toString(),
                    scene = scene,
                    sceneLabel = SCENES[scene],
                    orderCount = orders.count { it.lines.isNotEmpty() },
                    lineCount = lines.size,
                    draftLineCount = drafts.size,
                    suggestedLineCount = 0,
                    orders = orders.map { order ->
                        val o = order.stored.order
                        PrepListOrder(
                            orderId = o.id,
                            orderNumber = o.orderNumber,
                            contactName = o.contactName ?: o.customerName,
                            guestCount = o.guestCount,
                            lineCount = order.lines.size,
                            draftLineCount = order.drafts.size,
                            rsvpSuggestedLineCount = 0,
                            diningSubtotal = money(total(order.lines)),
                            draftDiningSubtotal = money(total(order.drafts)),
                            resourceName = o.resourceName,
                            prepScene = sceneOf(order.stored),
                        )
                    },
                    dishes = dishes,
                    dishesDraft = dishes(drafts),
                    bomAvailable = if (includeBom) need.isNotEmpty() else null,
                    ingredients = ingredients,
                    dishRevenueTotal = money(revenue),
                    draftRevenueTotal = money(total(drafts)),
                    estimatedIngredientCost = cost?.let(::money),
                    estimatedMargin = cost?.let { money(revenue - it) },
                    exportText = (listOf("$day ${SCENES[scene]}备餐") + dishes.map { "${it.name} ×${it.qty}" }).joinToString("\n"),
                ),
            )
        }
    }

    private fun date(call: Call, name: String): LocalDate = try {
        LocalDate.parse(call.query(name) ?: throw Refusal(400, "请选择日期"))
    } catch (e: DateTimeParseException) {
        throw Refusal(400, "日期格式不正确")
    }

    private fun scene(call: Call): String = (call.query("scene") ?: "all").also {
        if (it !in SCENES) throw Refusal(400, "不支持的场景")
    }

    private fun sceneOf(stored: StoredOrder) = if (stored.resourceId != null) "banquet" else "walk_in"

    private fun dayOrders(call: Call, day: LocalDate, scene: String): List<DayOrder> {
        val tabs = call.merchant.diningDesk.tabs
        return call.merchant.orderBook.orders.values
            .filter { !it.closed && it.order.eventDate == day.toString() && (scene == "all" || sceneOf(it) == scene) }
            .map { stored ->
                val lines = tabs[stored.order.id]?.lines.orEmpty()
                DayOrder(stored, lines.filter { it.status == "sent" }, lines.filter { it.status == "draft" })
            }
            .filter { it.lines.isNotEmpty() || it.drafts.isNotEmpty() }
            .sortedBy { it.stored.order.id }
    }

    private fun dishes(lines: List<DiningLine>): List<PrepListDish> =
        lines.groupBy { it.title }.map { (name, group) -> PrepListDish(name, group.sumOf { it.qty }, money(total(group))) }

    private fun total(lines: List<DiningLine>): BigDecimal =
        lines.sumOf { it.lineTotal.toBigDecimalOrNull() ?: BigDecimal.ZERO }

    private fun money(value: BigDecimal): String = value.setScale(2, RoundingMode.HALF_UP).toPlainString()
}

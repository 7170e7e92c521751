// Stand-in for the merchant-console server, which can't be had here: each order's dining tab (the
// session, draft lines, lines sent on, voids), offering what the store's menu book holds.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.DiningLine
import tech.brarerix.merchant.core.models.DiningMenuCategory
import tech.brarerix.merchant.core.models.DiningModifierGroup
import tech.brarerix.merchant.core.models.DiningModifierOption
import tech.brarerix.merchant.core.models.DiningOrderMenu
import tech.brarerix.merchant.core.models.DiningOrderMenuCombo
import tech.brarerix.merchant.core.models.DiningOrderMenuItem
import tech.brarerix.merchant.core.models.DiningPayload
import tech.brarerix.merchant.core.models.DiningSessionInfo
import tech.brarerix.merchant.core.models.OrderDiningActionBody
import tech.brarerix.merchant.core.models.OrderDiningActionResponse
import tech.brarerix.merchant.core.models.OrderDiningLinePatchBody

/** One order's dining: its session and every line, drafts and voids included. */
class DiningTab {
    var session: DiningSessionInfo? = null
    val lines = mutableListOf<DiningLine>()
}

class DiningDesk {
    val tabs = HashMap<Int, DiningTab>()
}

val MerchantStore.diningDesk: DiningDesk get() = area { DiningDesk() }

/** The order of [call]'s `id` parameter, refused with 404 when the store has none. */
fun orderOf(call: Call): StoredOrder =
    call.merchant.orderBook.orders[call.intParam("id")] ?: throw Refusal(404, "订单不存在")

object OrderDiningRoutes : Area {
    private const val DRAFT = "draft"
    private const val SENT = "sent"
    private const val VOID = "void"
    private val LINE_LABELS = mapOf(DRAFT to "待下单", SENT to "已下单", VOID to "已退")

    override fun install(router: Router, state: StandInState) {
        router.get("$MC/orders/{id}/dining/") { call ->
            call.require("order.read")
            val stored = orderOf(call)
            ok(payload(call.merchant.diningDesk, call.merchant.menuBook.diningMenu(), stored))
        }

        router.post("$MC/orders/{id}/dining/") { call ->
            call.require("booking.write")
            val stored = orderOf(call)
            val desk = call.merchant.diningDesk
            val tab = desk.tabs.getOrPut(stored.order.id) { DiningTab() }
            if (readOnly(stored)) throw Refusal(400, "订单已结束，不能点餐")
            val body = call.body<OrderDiningActionBody>()
            when (body.action) {
                "open_session" -> if (tab.session?.isActive != true) {
                    tab.session = DiningSessionInfo(state.nextId(), "open", true, body.guestCount ?: stored.order.guestCount)
                }
                "add_line" -> {
                    if (tab.session?.isActive != true) throw Refusal(400, "请先开台")
                    val qty = body.qty ?: 1
                    if (qty < 1) throw Refusal(400, "数量无效")
                    tab.lines += newLine(state.nextId(), call.merchant.menuBook.diningMenu(), body, qty)
                }
                "submit" -> {
                    val drafts = tab.lines.filter { it.status == DRAFT }
                    if (drafts.isEmpty()) throw Refusal(400, "没有待下单的菜品")
                    tab.lines.replaceAll { if (it.status == DRAFT) it.copy(status = SENT, statusLabel = LINE_LABELS[SENT]) else it }
                }
                else -> throw Refusal(400, "不支持的操作")
            }
            state.orderChanged(call.merchantId, stored.order.id)
            ok(OrderDiningActionResponse(payload(desk, call.merchant.menuBook.diningMenu(), stored)))
        }

        router.patch("$MC/orders/{id}/dining/lines/{lineId}/") { call ->
            call.require("booking.write")
            val stored = orderOf(call)
            val desk = call.merchant.diningDesk
            if (readOnly(stored)) throw Refusal(400, "订单已结束，不能改菜")
            val lines = desk.tabs[stored.order.id]?.lines ?: throw Refusal(404, "菜品不存在")
            val index = lines.indexOfFirst { it.id == call.intParam("lineId") }.takeIf { it >= 0 } ?: throw Refusal(404, "菜品不存在")
            val line = lines[index]
            if (line.status == VOID) throw Refusal(400, "该菜品已退")
            val body = call.body<OrderDiningLinePatchBody>()
            lines[index] = when {
                body.action == VOID -> line.copy(status = VOID, statusLabel = LINE_LABELS[VOID])
                body.qty != null -> {
                    if (body.qty!! < 1) throw Refusal(400, "数量无效")
                    line.copy(qty = body.qty!!, lineTotal = money(line.unitPrice.toDouble() * body.qty!!))
                }
                else -> throw Refusal(400, "请求参数错误")
            }
            state.orderChanged(call.merchantId, stored.order.id)
            ok(OrderDiningActionResponse(payload(desk, call.merchant.menuBook.diningMenu(), stored)))
        }
    }

    private fun readOnly(stored: StoredOrder) = stored.closed || stored.status == "completed"

    /** A draft line for a menu item (with one option of each of its modifier groups) or a combo. */
    private fun newLine(id: Int, menu: DiningOrderMenu, body: OrderDiningActionBody, qty: Int): DiningLine {
        body.menuComboId?.let { comboId ->
            val combo = menu.combos.firstOrNull { it.id == comboId } ?: throw Refusal(404, "套餐不存在")
            val price = combo.displayPrice().toDouble()
            return DiningLine(id, menuComboId = combo.id, name = combo.name, qty = qty, unitPrice = money(price),
                lineTotal = money(price * qty), status = DRAFT, statusLabel = LINE_LABELS[DRAFT])
        }
        val item = menu.items.firstOrNull { it.id == body.menuItemId } ?: throw Refusal(404, "菜品不存在")
        if (item.soldOut == true) throw Refusal(400, "${item.name}已售罄")
        val groups = item.resolvedModifierGroups(menu)
        val chosen = body.modifierOptionIds.orEmpty().map { optionId ->
            groups.flatMap { it.options }.firstOrNull { it.id == optionId } ?: throw Refusal(400, "规格无效")
        }
        groups.firstOrNull { group -> chosen.count { it.groupId == group.id } != 1 }?.let { throw Refusal(400, "请选择${it.name}") }
        val price = item.displayPrice().toDouble() + chosen.sumOf { it.priceDelta?.toDoubleOrNull() ?: 0.0 }
        val display = if (chosen.isEmpty()) null else "${item.name}（${chosen.joinToString("、") { it.name }}）"
        return DiningLine(id, menuItemId = item.id, name = item.name, displayName = display, qty = qty,
            unitPrice = money(price), lineTotal = money(price * qty), status = DRAFT, statusLabel = LINE_LABELS[DRAFT])
    }

    private fun payload(desk: DiningDesk, menu: DiningOrderMenu, stored: StoredOrder): DiningPayload {
        val tab = desk.tabs[stored.order.id] ?: DiningTab()
        val live = tab.lines.filter { it.status != VOID }
        val drafts = tab.lines.filter { it.status == DRAFT }
        return DiningPayload(
            enabled = true,
            session = tab.session,
            lines = tab.lines.filter { it.status != DRAFT },
            draftLines = drafts,
            subtotal = money(live.sumOf { it.lineTotal.toDouble() }),
            pendingKitchenCount = live.count { it.status == SENT },
            draftCount = drafts.size,
            statusLabel = when {
                readOnly(stored) -> "已结束"
                tab.session?.isActive == true -> "用餐中"
                else -> "未开台"
            },
            readOnly = readOnly(stored),
            menu = menu,
        )
    }

    private fun money(value: Double) = "%.2f".format(value)

    /** What the store's menu book is seeded with. */
    fun seedMenu(): DiningOrderMenu {
        val spice = DiningModifierGroup(801, "辣度", listOf(
            DiningModifierOption(8011, 801, "不辣", "0"), DiningModifierOption(8012, 801, "微辣", "0"), DiningModifierOption(8013, 801, "特辣", "2"),
        ))
        val size = DiningModifierGroup(802, "份量", listOf(
            DiningModifierOption(8021, 802, "小份", "0"), DiningModifierOption(8022, 802, "大份", "20"),
        ))
        return DiningOrderMenu(
            categories = listOf(DiningMenuCategory(71, "热菜"), DiningMenuCategory(72, "主食饮品")),
            items = listOf(
                DiningOrderMenuItem(9101, 71, "手抓羊肉", price = "88.00", unit = "份", modifierGroupIds = listOf(801, 802)),
                DiningOrderMenuItem(9102, 71, "大盘鸡", price = "78.00", unit = "份", modifierGroupIds = listOf(801)),
                DiningOrderMenuItem(9103, 71, "清炒时蔬", price = "28.00", unit = "份"),
                DiningOrderMenuItem(9104, 72, "拉条子", price = "18.00", unit = "份"),
                DiningOrderMenuItem(9105, 72, "酸奶", price = "8.00", unit = "杯"),
                DiningOrderMenuItem(9106, 72, "烤包子", price = "6.00", unit = "个", soldOut = true),
            ),
            combos = listOf(DiningOrderMenuCombo(9201, 71, "双人套餐", price = "128.00")),
            modifierGroups = listOf(spice, size),
        )
    }
}

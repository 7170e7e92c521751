// Stand-in for the merchant-console server, which can't be had here: the dine-in table board of
// each store, table sessions (open, close, release; each session is an order in the order book)
// and the table QR codes.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosOpenSessionBody
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.models.PosTableQrcodePayload
import tech.brarerix.merchant.core.models.PosTablesPayload
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime

/** A table's session: the order it opened, when, and whether it is closed and waits to be cleared. */
data class PosSession(val orderId: Int, val openedAt: LocalDateTime, var closed: Boolean = false)

/** A store's open table sessions by table (resource) id. */
class PosFloor {
    val sessions = LinkedHashMap<Int, PosSession>()
}

val MerchantStore.posFloor: PosFloor get() = area { PosFloor() }

object PosRoutes : Area {
    /** Minutes after which an open table counts as overstaying. */
    private const val OVERSTAY_MINUTES = 120L

    override fun install(router: Router, state: StandInState) {
        router.get("$MC/pos/tables/") { call ->
            call.require("booking.read")
            val merchant = call.merchant
            val desk = merchant.bookingDesk
            val tables = desk.resources.values.filter { it.dineIn && it.active }
            val zones = desk.categories.values.filter { c -> tables.any { it.categoryId == c.id } }
            val floors = desk.categories.values.filter { f -> f.kind == "floor" && zones.any { it.parentId == f.id } }
            ok(
                PosTablesPayload(
                    tables = tables.map { view(merchant, it) },
                    zones = zones.map { z ->
                        val floor = desk.categories[z.parentId ?: -1]
                        PosDineInZone(z.id, z.name, z.name, z.name, floor?.id, floor?.id, floor?.name, tables.count { it.categoryId == z.id })
                    },
                    floors = floors.map { f -> PosDineInFloor(f.id, f.name, f.name, tables.count { desk.categories[it.categoryId ?: -1]?.parentId == f.id }) },
                    message = if (tables.isEmpty()) "暂无桌台，可点右上角批量建台" else null,
                ),
            )
        }
        router.post("$MC/pos/sessions/open/") { call ->
            call.require("booking.write")
            val merchant = call.merchant
            val body = call.body<PosOpenSessionBody>()
            val table = merchant.bookingDesk.resource(body.resourceId)
            if (!table.dineIn || !table.active) throw Refusal(400, "该资源不是可开台的桌位")
            if (merchant.posFloor.sessions.containsKey(table.id)) throw Refusal(409, "${table.name} 已开台")
            val guests = body.guestCount ?: 1
            if (guests < 1) throw Refusal(400, "人数须为正整数")
            val now = LocalDateTime.now()
            val stored = state.addDeskOrder(
                call.merchantId, "WI", body.contactName, body.contactPhone, "in_progress", LocalDate.now(), table,
                "散台 ${now.toLocalTime().withSecond(0).withNano(0)}", guests,
            )
            merchant.posFloor.sessions[table.id] = PosSession(stored.order.id, now)
            done("开台成功")
        }
        router.post("$MC/pos/sessions/{orderId}/close/") { call ->
            call.require("booking.write")
            val (_, session) = session(call)
            if (session.closed) throw Refusal(409, "该桌已关台，待清台")
            val book = call.merchant.orderBook
            book.orders[session.orderId]?.let { book.orders[session.orderId] = it.copy(order = it.order.copy(status = "completed")) }
            session.closed = true
            state.orderChanged(call.merchantId, session.orderId)
            done("已关台")
        }
        router.post("$MC/pos/sessions/{orderId}/confirm-release/") { call ->
            call.require("booking.write")
            val (tableId, session) = session(call)
            if (!session.closed) throw Refusal(409, "请先关台再清台")
            call.merchant.posFloor.sessions.remove(tableId)
            done("已清台")
        }
        router.post("$MC/pos/tables/{resourceId}/qrcode/") { call ->
            call.require("booking.read")
            val table = call.merchant.bookingDesk.resource(call.intParam("resourceId"))
            if (!table.dineIn) throw Refusal(400, "该资源不是桌位")
            val scene = "m${call.merchantId}t${table.id}"
            ok(PosTableQrcodePayload(table.id, table.name, scene, qrPngBase64(scene), qrPngBase64(scene)))
        }
    }

    /** The table and session of the order in the path. */
    private fun session(call: Call): Pair<Int, PosSession> {
        val orderId = call.intParam("orderId")
        return call.merchant.posFloor.sessions.entries.firstOrNull { it.value.orderId == orderId }?.toPair()
            ?: throw Refusal(404, "未找到该桌的开台记录")
    }

    private fun view(merchant: MerchantStore, table: DeskResource): PosTableItem {
        val desk = merchant.bookingDesk
        val zone = desk.categories[table.categoryId ?: -1]
        val session = merchant.posFloor.sessions[table.id]
        val order = session?.let { merchant.orderBook.orders[it.orderId]?.order }
        val minutes = session?.let { Duration.between(it.openedAt, LocalDateTime.now()).toMinutes().toInt() }
        return PosTableItem(
            resourceId = table.id,
            name = table.name,
            categoryId = zone?.id,
            categoryName = zone?.let { z -> listOfNotNull(desk.categories[z.parentId ?: -1]?.name, z.name).joinToString(" / ") },
            floorId = zone?.parentId,
            posStatus = if (session != null) "occupied" else "free",
            orderId = session?.orderId,
            orderNumber = order?.orderNumber,
            guestCount = order?.guestCount,
            minutesOpen = minutes,
            overstay = minutes?.let { it >= OVERSTAY_MINUTES && session.closed.not() },
            releaseStatus = if (session?.closed == true) "pending_release" else null,
            pendingActionEnabled = session != null && !session.closed,
        )
    }
}

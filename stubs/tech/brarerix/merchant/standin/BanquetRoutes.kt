// Stand-in for the merchant-console server, which can't be had here: wedding plans built over the
// store's orders, the screen-wall cohost offers and leases, and the host partners (catalog,
// bindings, invitations and host orders), kept per store.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.HostBindBody
import tech.brarerix.merchant.core.models.HostInviteBody
import tech.brarerix.merchant.core.models.HostOrderCreateBody
import tech.brarerix.merchant.core.models.MerchantHostBinding
import tech.brarerix.merchant.core.models.MerchantHostBindingPayload
import tech.brarerix.merchant.core.models.MerchantHostCatalogPayload
import tech.brarerix.merchant.core.models.MerchantHostOrder
import tech.brarerix.merchant.core.models.MerchantHostOrderPayload
import tech.brarerix.merchant.core.models.MerchantHostSummary
import tech.brarerix.merchant.core.models.MerchantWallCohostOffer
import tech.brarerix.merchant.core.models.MerchantWallCohostPayload
import tech.brarerix.merchant.core.models.MerchantWallLease
import tech.brarerix.merchant.core.models.MerchantWallLeasePayload
import tech.brarerix.merchant.core.models.MerchantWeddingPlanItem
import tech.brarerix.merchant.core.models.MerchantWeddingPlanSegment
import tech.brarerix.merchant.core.models.MerchantWeddingPlansPayload
import tech.brarerix.merchant.core.models.MerchantWeddingPlansSummary
import java.time.LocalDateTime

/** A wedding plan: its couple and the store orders that make up its segments. */
data class StoredPlan(val id: Int, val groom: String, val bride: String, val segments: List<Pair<String, Int>>)

class HostDesk {
    val plans = mutableListOf<StoredPlan>()
    val catalog = mutableListOf<MerchantHostSummary>()
    val bindings = mutableListOf<MerchantHostBinding>()
    val orders = mutableListOf<MerchantHostOrder>()
}

val MerchantStore.hostDesk: HostDesk get() = area { HostDesk() }

object BanquetRoutes : Area {
    private fun now() = LocalDateTime.now().withNano(0).toString()

    override fun install(router: Router, state: StandInState) {
        seed(state)

        router.get("$MC/wedding-plans/") { call ->
            call.require("order.read")
            val limit = call.intQuery("limit", 50).coerceIn(1, 100)
            val book = call.merchant.orderBook
            val plans = call.merchant.hostDesk.plans.take(limit).map { plan ->
                MerchantWeddingPlanItem(
                    planId = plan.id,
                    groomName = plan.groom,
                    brideName = plan.bride,
                    segments = plan.segments.mapIndexed { i, (title, orderId) ->
                        val order = book.orders[orderId]?.view()
                        MerchantWeddingPlanSegment(
                            segmentId = plan.id * 10 + i,
                            segmentKey = "seg$i",
                            title = title,
                            eventDate = order?.eventDate,
                            merchantOrderId = order?.id,
                            orderNumber = order?.orderNumber,
                            orderStatus = order?.status,
                            orderStatusDisplay = order?.statusDisplay,
                        )
                    },
                )
            }
            ok(MerchantWeddingPlansPayload(plans, MerchantWeddingPlansSummary(plans.size, plans.sumOf { it.segments.size })))
        }

        router.get("$MC/wall-cohost/") { call ->
            call.require("order.read")
            val status = call.query("status")
            val items = call.merchant.wallDesk.offers.filter { status == null || it.status == status }.sortedByDescending { it.id }
            ok(MerchantWallCohostPayload(items, items.size))
        }

        router.post("$MC/wall-cohost/{id}/revoke/") { call ->
            call.require("order.read")
            val offers = call.merchant.wallDesk.offers
            val index = offers.indexOfFirst { it.id == call.intParam("id") }.takeIf { it >= 0 } ?: throw Refusal(404, "共播申请不存在")
            if (offers[index].status !in setOf("pending", "active")) throw Refusal(400, "该共播申请已结束")
            offers[index] = offers[index].copy(status = "revoked")
            ok(offers[index], "已撤销")
        }

        router.get("$MC/wall-leases/") { call ->
            call.require("order.read")
            val status = call.query("status")
            val items = call.merchant.wallDesk.leases.filter { status == null || it.status == status }.sortedByDescending { it.id }.map(::lease)
            ok(MerchantWallLeasePayload(items, items.size))
        }

        router.post("$MC/wall-leases/{id}/force-end/") { call ->
            call.require("order.read")
            val leases = call.merchant.wallDesk.leases
            val index = leases.indexOfFirst { it.id == call.intParam("id") }.takeIf { it >= 0 } ?: throw Refusal(404, "租屏记录不存在")
            if (leases[index].status != "active") throw Refusal(400, "只有进行中的租屏可以结束")
            leases[index] = leases[index].copy(status = "ended", endsAt = now())
            ok(lease(leases[index]), "已结束")
        }

        router.get("$MC/hosts/") { call ->
            call.require("order.read")
            val q = call.query("q")?.trim()
            val desk = call.merchant.hostDesk
            val items = desk.catalog
                .filter { q == null || it.displayName.orEmpty().contains(q) || it.city.orEmpty().contains(q) }
                .map { host -> host.copy(alreadyBound = desk.bindings.any { it.hostId == host.id && it.status == "active" }) }
            ok(MerchantHostCatalogPayload(items, items.size))
        }

        router.get("$MC/host-bindings/") { call ->
            call.require("order.read")
            val status = call.query("status")
            val items = call.merchant.hostDesk.bindings.filter { status == null || it.status == status }
            ok(MerchantHostBindingPayload(items, items.size))
        }

        router.post("$MC/host-bindings/") { call ->
            call.require("order.read")
            val body = call.body<HostBindBody>()
            val desk = call.merchant.hostDesk
            val host = desk.catalog.firstOrNull { it.id == body.hostId } ?: throw Refusal(404, "主持人不存在")
            if (desk.bindings.any { it.hostId == host.id && it.status == "active" }) throw Refusal(400, "已绑定该主持人")
            val binding = MerchantHostBinding(state.nextId(), "active", body.isPreferred, body.note, host.id, host.copy(alreadyBound = true), now())
            desk.bindings += binding
            ok(binding, "已绑定")
        }

        router.post("$MC/host-bindings/{id}/revoke/") { call ->
            call.require("order.read")
            val desk = call.merchant.hostDesk
            val index = desk.bindings.indexOfFirst { it.id == call.intParam("id") }.takeIf { it >= 0 } ?: throw Refusal(404, "绑定不存在")
            if (desk.bindings[index].status != "active") throw Refusal(400, "该绑定已解除")
            desk.bindings[index] = desk.bindings[index].copy(status = "revoked")
            ok(desk.bindings[index], "已解除绑定")
        }

        router.post("$MC/host-bindings/{id}/invite/") { call ->
            call.require("order.read")
            val desk = call.merchant.hostDesk
            val binding = desk.bindings.firstOrNull { it.id == call.intParam("id") } ?: throw Refusal(404, "绑定不存在")
            if (binding.status != "active") throw Refusal(400, "绑定已解除，不能邀约")
            val b = call.body<HostInviteBody>()
            ok(hostOrder(call, state, binding.hostId ?: 0, b.merchantOrderId, b.eventDate, b.location, b.budget, b.note), "已发送邀约")
        }

        router.get("$MC/host-orders/") { call ->
            call.require("order.read")
            val items = call.merchant.hostDesk.orders.sortedByDescending { it.id }
            ok(MerchantHostOrderPayload(items, items.size))
        }

        router.post("$MC/host-orders/") { call ->
            call.require("order.read")
            val b = call.body<HostOrderCreateBody>()
            ok(hostOrder(call, state, b.hostId, b.merchantOrderId, b.eventDate, b.location, b.budget, b.note), "已创建")
        }
    }

    private fun lease(r: WallLeaseRecord) = MerchantWallLease(r.id, r.status, r.note, r.orderId, r.endsAt)

    private fun hostOrder(call: Call, state: StandInState, hostId: Int, orderId: Int?, eventDate: String?, location: String, budget: Double?, note: String): MerchantHostOrder {
        val desk = call.merchant.hostDesk
        val host = desk.catalog.firstOrNull { it.id == hostId } ?: throw Refusal(404, "主持人不存在")
        val order = orderId?.let { call.merchant.orderBook.orders[it] ?: throw Refusal(404, "订单不存在") }
        if (budget != null && budget < 0) throw Refusal(400, "预算不能为负")
        return MerchantHostOrder(state.nextId(), "pending", note, budget, location, eventDate ?: order?.order?.eventDate, orderId, host, now())
            .also { desk.orders += it }
    }

    private fun seed(state: StandInState) {
        for (store in state.merchants.values) {
            val desk = store.hostDesk
            val orders = store.orderBook.newest().filterNot { it.closed }
            if (orders.size >= 2) {
                desk.plans += StoredPlan(state.nextId(), "阿里木", "古丽", listOf("婚宴" to orders[0].order.id, "回门宴" to orders[1].order.id))
            }
            desk.catalog += MerchantHostSummary(state.nextId(), "张主持", "乌鲁木齐", "十年婚礼主持经验", 2000.0, 5000.0)
            desk.catalog += MerchantHostSummary(state.nextId(), "艾力主持", "乌鲁木齐", "双语主持", 1500.0, 3000.0)
            desk.catalog += MerchantHostSummary(state.nextId(), "刘主持", "昌吉", "商务宴会", 1000.0, 2500.0)
            val first = desk.catalog.first()
            desk.bindings += MerchantHostBinding(state.nextId(), "active", true, "常合作", first.id, first.copy(alreadyBound = true), now())
            orders.firstOrNull()?.let { o ->
                store.wallDesk.offers += MerchantWallCohostOffer(
                    state.nextId(), "pending", "大屏共播", o.order.id, o.order.customerName, createdAt = now(),
                )
                store.wallDesk.leases += WallLeaseRecord(state.nextId(), o.order.id, "婚宴大屏", false, o.order.eventDate, "active")
            }
        }
    }
}

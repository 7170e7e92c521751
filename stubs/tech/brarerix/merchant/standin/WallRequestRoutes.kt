// Stand-in for the merchant-console server, which can't be had here: the banquet screen-wall
// requests made from an order (cohost offers and wall leases), kept per store.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.MerchantWallCohostOffer
import tech.brarerix.merchant.core.models.MerchantWallLease
import tech.brarerix.merchant.core.models.WallCohostRequestBody
import tech.brarerix.merchant.core.models.WallLeaseRequestBody
import java.time.LocalDateTime

data class WallLeaseRecord(val id: Int, val orderId: Int, val note: String, val attachCohost: Boolean, val endsAt: String?, val status: String)

class WallDesk {
    val offers = mutableListOf<MerchantWallCohostOffer>()
    val leases = mutableListOf<WallLeaseRecord>()
}

val MerchantStore.wallDesk: WallDesk get() = area { WallDesk() }

object WallRequestRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        router.post("$MC/orders/{id}/wall-cohost/") { call ->
            call.require("order.read")
            val stored = open(call)
            val body = call.body<WallCohostRequestBody>()
            ok(offer(call, state, stored, body.note))
        }

        router.post("$MC/orders/{id}/wall-lease/") { call ->
            call.require("order.read")
            val stored = open(call)
            val body = call.body<WallLeaseRequestBody>()
            val desk = call.merchant.wallDesk
            if (desk.leases.any { it.orderId == stored.order.id && it.status == "pending" }) throw Refusal(400, "该订单已有待处理的租屏申请")
            val lease = WallLeaseRecord(state.nextId(), stored.order.id, body.note, body.attachCohost, body.endsAt, "pending")
            if (body.attachCohost) offer(call, state, stored, body.note)
            desk.leases += lease
            ok(MerchantWallLease(lease.id, lease.status, lease.note, lease.orderId, lease.endsAt))
        }
    }

    private fun open(call: Call): StoredOrder {
        if ("banquet_pack" !in call.merchant.modules) throw Refusal(403, "门店未开通宴会包")
        return orderOf(call).also { if (it.closed) throw Refusal(400, "订单已取消，不能申请") }
    }

    private fun offer(call: Call, state: StandInState, stored: StoredOrder, note: String): MerchantWallCohostOffer {
        val desk = call.merchant.wallDesk
        if (desk.offers.any { it.merchantOrderId == stored.order.id && it.status == "pending" }) throw Refusal(400, "该订单已有待处理的共播申请")
        return MerchantWallCohostOffer(
            id = state.nextId(),
            status = "pending",
            note = note,
            merchantOrderId = stored.order.id,
            memberDisplayName = stored.order.customerName,
            createdAt = LocalDateTime.now().withNano(0).toString(),
        ).also { desk.offers += it }
    }
}

// Stand-in for the merchant-console server, which can't be had here: the guest checkout code of an
// order (a token for the balance due now, kept until it expires or is refreshed) and its image.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.GuestCheckoutIssueBody
import tech.brarerix.merchant.core.models.GuestCheckoutPayload
import tech.brarerix.merchant.core.models.GuestCheckoutQrcodeIssueResponse
import tech.brarerix.merchant.core.models.GuestCheckoutQrcodePayload
import java.time.LocalDateTime
import java.util.UUID

class GuestCheckoutCode(val token: String, val expiresAt: LocalDateTime)

class GuestCheckoutBook {
    val codes = HashMap<Int, GuestCheckoutCode>()
}

val MerchantStore.guestCheckouts: GuestCheckoutBook get() = area { GuestCheckoutBook() }

object GuestCheckoutRoutes : Area {
    private const val SCENE = "guest_checkout"

    override fun install(router: Router, state: StandInState) {
        router.post("$MC/orders/{id}/guest-checkout-qrcode/") { call ->
            call.require("booking.write")
            val stored = orderOf(call)
            val due = stored.balanceDue
            if (due <= 0) throw Refusal(400, "该订单没有待付金额")
            val refresh = call.body<GuestCheckoutIssueBody>().refresh
            val book = call.merchant.guestCheckouts
            val now = LocalDateTime.now()
            val kept = book.codes[stored.order.id]?.takeIf { !refresh && it.expiresAt.isAfter(now) }
            val code = kept ?: GuestCheckoutCode(UUID.randomUUID().toString().replace("-", ""), now.plusMinutes(30))
            book.codes[stored.order.id] = code
            val expires = code.expiresAt.withNano(0).toString()
            ok(
                GuestCheckoutQrcodeIssueResponse(
                    orderId = stored.order.id,
                    orderNumber = stored.order.orderNumber,
                    customerName = stored.order.customerName,
                    resourceName = stored.order.resourceName,
                    guestCheckout = GuestCheckoutPayload(
                        token = code.token,
                        scene = SCENE,
                        amountDueNow = due,
                        expiresAt = expires,
                        qrcode = GuestCheckoutQrcodePayload(qrPngBase64(code.token), SCENE, "pages/checkout/index?token=${code.token}", expires),
                    ),
                ),
            )
        }
    }
}

// Stand-in for the merchant-console server, which can't be had here: the guest checkout code of an
// order (a token for the balance due now, kept until it expires or is refreshed) and its image.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.GuestCheckoutIssueBody
import tech.brarerix.merchant.core.models.GuestCheckoutPayload
import tech.brarerix.merchant.core.models.GuestCheckoutQrcodeIssueResponse
import tech.brarerix.merchant.core.models.GuestCheckoutQrcodePayload
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.time.LocalDateTime
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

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
                        qrcode = GuestCheckoutQrcodePayload(image(code.token), SCENE, "pages/checkout/index?token=${code.token}", expires),
                    ),
                ),
            )
        }
    }

    /** A 21×21 grid of cells drawn from the token's digest, as PNG in base64: it differs per token. */
    private fun image(token: String): String {
        val bits = MessageDigest.getInstance("SHA-256").digest(token.toByteArray())
        val cells = 21
        val scale = 8
        val img = BufferedImage(cells * scale, cells * scale, BufferedImage.TYPE_BYTE_BINARY)
        for (y in 0 until cells * scale) for (x in 0 until cells * scale) {
            val n = (y / scale) * cells + x / scale
            val dark = (bits[(n / 8) % bits.size].toInt() shr (n % 8)) and 1 == 1
            img.setRGB(x, y, if (dark) 0x000000 else 0xFFFFFF)
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }
}

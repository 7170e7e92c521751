// Stand-in for the merchant-console server, which can't be had here: resolving a scanned text
// that the app could not place itself (member codes, table codes, store codes, order numbers)
// against the store's own members, tables and orders.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.MerchantScanResolveBody
import tech.brarerix.merchant.core.models.MerchantScanResolveData
import java.time.LocalDate

object ScanRoutes : Area {
    private val MEMBER = Regex("(?:^ml:|/member/|member_code=)([A-Za-z0-9]{4,16})", RegexOption.IGNORE_CASE)
    private val TABLE_SCENE = Regex("wi(\\d+)r(\\d+)", RegexOption.IGNORE_CASE)
    private val TABLE_QUERY = Regex("[?&]?resource_id=(\\d+)", RegexOption.IGNORE_CASE)
    private val STORE = Regex("^ms(\\d+)(?:c(\\d+)|([bmws]))?$", RegexOption.IGNORE_CASE)
    private val STORE_INTENTS = mapOf("b" to "book", "m" to "member", "s" to "staff", "w" to "waitlist")

    override fun install(router: Router, state: StandInState) {
        router.post("$MC/scan/resolve/") { call ->
            call.require("merchant.read")
            val text = call.body<MerchantScanResolveBody>().text.trim()
            if (text.isEmpty()) throw Refusal(400, "扫码内容为空")
            ok(member(call, text) ?: table(call, text) ?: store(call, text) ?: order(call, text)
                ?: throw Refusal(404, "未找到与「$text」对应的会员、桌台或订单"))
        }
    }

    private fun member(call: Call, text: String): MerchantScanResolveData? {
        val code = MEMBER.find(text)?.groupValues?.get(1) ?: return null
        val customer = call.merchant.loyaltyBook.customers.values.firstOrNull { it.memberCode.equals(code, ignoreCase = true) }
            ?: throw Refusal(404, "本店没有会员码为 ${code.uppercase()} 的会员")
        return MerchantScanResolveData(
            route = "member",
            memberCode = customer.memberCode,
            customerId = customer.id,
            customerName = customer.displayName,
            phone = customer.phone,
        )
    }

    /** A table code of this store; the table is occupied while one of today's orders on it is open. */
    private fun table(call: Call, text: String): MerchantScanResolveData? {
        val scene = TABLE_SCENE.find(text)
        val resourceId = scene?.groupValues?.get(2)?.toInt() ?: TABLE_QUERY.find(text)?.groupValues?.get(1)?.toInt() ?: return null
        if (scene != null && scene.groupValues[1].toInt() != call.merchantId) throw Refusal(403, "该桌码不属于当前门店")
        val today = LocalDate.now().toString()
        val open = call.merchant.orderBook.newest().firstOrNull {
            it.resourceId == resourceId && it.order.eventDate == today && it.status in setOf("confirmed", "in_progress")
        }
        return MerchantScanResolveData(
            route = "walk_in_table",
            resourceId = resourceId,
            resourceName = open?.order?.resourceName,
            orderId = open?.order?.id,
            occupied = open != null,
            merchantId = call.merchantId,
        )
    }

    private fun store(call: Call, text: String): MerchantScanResolveData? {
        val m = STORE.find(text) ?: return null
        val merchantId = m.groupValues[1].toInt()
        if (merchantId != call.merchantId) throw Refusal(403, "该门店码不属于当前门店")
        val couponId = m.groupValues[2].toIntOrNull()
        val intent = if (couponId != null) "coupon" else STORE_INTENTS[m.groupValues[3].lowercase()]
        return MerchantScanResolveData(route = "store_landing", merchantId = merchantId, intent = intent, couponId = couponId)
    }

    private fun order(call: Call, text: String): MerchantScanResolveData? {
        val stored = call.merchant.orderBook.orders.values.firstOrNull { it.order.orderNumber.equals(text, ignoreCase = true) } ?: return null
        return MerchantScanResolveData(route = "order", orderId = stored.order.id, orderNumber = stored.order.orderNumber)
    }
}

// Stand-in for the merchant-console server, which can't be had here: the traffic products on sale
// and each store's placements: create, submit, pay, payment status, mark paid and reorder. No
// payment provider can be had: a pay request gets an unpaid order and its QR payload, and only
// mark-paid makes a placement paid.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.TrafficPayRequest
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPaymentStatus
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficPlacementCreateBody
import tech.brarerix.merchant.core.models.TrafficPlacementsPayload
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.models.TrafficProductsPayload
import tech.brarerix.merchant.core.models.TrafficReorderBody
import tech.brarerix.merchant.core.models.TrafficReorderResult
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** A placement as kept, in the store's display order, with the order number of its last pay request. */
class TrafficBook {
    val placements = mutableListOf<TrafficPlacement>()
    val orderNos = HashMap<Int, String>()

    fun replace(updated: TrafficPlacement): TrafficPlacement {
        placements[placements.indexOfFirst { it.id == updated.id }] = updated
        return updated
    }
}

val MerchantStore.trafficBook: TrafficBook get() = area { TrafficBook() }

object TrafficRoutes : Area {
    private const val BASE = "$MC/traffic"

    /** Surfaces that need a bound service, as the app's create dialog asks for one. */
    private val SERVICE_REQUIRED = setOf("segment_booking", "service_catalog_nearby", "homepage_featured_services", "homepage_banners", "homepage_flash_sales")

    val products = listOf(
        TrafficProduct(1, "homepage_banners", "首页轮播 7 天", "首页顶部轮播展示", 7, 5, "300.00", 10),
        TrafficProduct(2, "homepage_hot_templates", "首页热门模板 7 天", "首页热门模板位", 7, 8, "120.00", 5),
        TrafficProduct(3, "segment_booking", "环节预约搜索置顶 30 天", "预约搜索结果置顶", 30, 10, "150.00", 8),
    )

    override fun install(router: Router, state: StandInState) {
        state.merchants.values.forEach { store ->
            val book = store.trafficBook
            val service = store.serviceBook.items.values.first()
            val banner = products[0]
            book.placements += TrafficPlacement(state.nextId(), banner.surface, "active", "春季婚宴特惠", banner.price, 1520, 86, productId = banner.id, isPaid = true, productName = banner.nameZh, serviceTitle = service.displayName)
            val hot = products[1]
            book.placements += TrafficPlacement(state.nextId(), hot.surface, "draft", "热门模板推荐", hot.price, productId = hot.id, isPaid = false, productName = hot.nameZh)
            renumber(book)
        }

        router.get("$BASE/products/") { call ->
            call.require("merchant.read")
            ok(TrafficProductsPayload(products))
        }

        router.get("$BASE/placements/") { call ->
            call.require("merchant.read")
            val status = call.query("status")
            ok(TrafficPlacementsPayload(call.merchant.trafficBook.placements.filter { status == null || it.status == status }))
        }

        router.post("$BASE/placements/") { call ->
            call.require("merchant.profile_edit")
            val body = call.body<TrafficPlacementCreateBody>()
            val product = products.firstOrNull { it.id == body.productId } ?: throw Refusal(400, "投放产品不存在")
            val service = body.serviceId?.let { id ->
                call.merchant.serviceBook.items[id]?.takeIf { it.isActive } ?: throw Refusal(400, "服务不存在或已停用")
            }
            if (service == null && product.surface in SERVICE_REQUIRED) throw Refusal(400, "该投放位需要绑定服务")
            if (body.slot != null && body.slot !in 1..99) throw Refusal(400, "展示位序须在 1–99 之间")
            val book = call.merchant.trafficBook
            val placement = TrafficPlacement(
                id = state.nextId(),
                surface = product.surface,
                status = "draft",
                titleZh = body.titleZh?.trim()?.ifEmpty { null } ?: service?.displayName,
                quotedPrice = product.price,
                impressionCount = 0,
                clickCount = 0,
                boostWeight = product.boostWeight,
                slot = body.slot,
                productId = product.id,
                isPaid = false,
                productName = product.nameZh,
                serviceTitle = service?.displayName,
            )
            book.placements += placement
            renumber(book)
            ok(book.placements.last(), "已创建")
        }

        router.post("$BASE/placements/{id}/submit/") { call ->
            call.require("merchant.profile_edit")
            val placement = find(call)
            if (placement.status != "draft") throw Refusal(400, "只有草稿可以提交")
            ok(call.merchant.trafficBook.replace(placement.copy(status = "pending_payment")), "已提交，请完成支付")
        }

        router.post("$BASE/placements/{id}/pay/") { call ->
            call.require("merchant.profile_edit")
            val book = call.merchant.trafficBook
            val placement = find(call)
            val body = call.body<TrafficPayRequest>()
            if (body.action == "payment_status") {
                val orderNo = book.orderNos[placement.id]
                if (!body.orderNo.isNullOrBlank() && body.orderNo != orderNo) throw Refusal(404, "支付订单不存在")
                val paid = placement.isPaid == true
                return@post ok(TrafficPaymentStatus(paid, if (paid) "paid" else "unpaid", orderNo))
            }
            if (body.tradeType != "native") throw Refusal(400, "不支持的支付方式")
            if (placement.isPaid == true) throw Refusal(400, "该投放已支付")
            if (placement.status != "pending_payment") throw Refusal(400, "请先提交投放")
            val orderNo = "TP" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + state.nextId()
            book.orderNos[placement.id] = orderNo
            val codeUrl = "weixin://wxpay/bizpayurl?pr=$orderNo"
            ok(
                TrafficPayResult(
                    paymentMode = "wechat_native",
                    orderNo = orderNo,
                    amountYuan = placement.quotedPrice?.toDoubleOrNull(),
                    placementId = placement.id,
                    codeUrl = codeUrl,
                    qrImageDataUrl = "data:image/png;base64," + qrPngBase64(codeUrl),
                    message = "请使用微信扫码支付",
                ),
            )
        }

        router.post("$BASE/placements/{id}/mark-paid/") { call ->
            call.require("merchant.profile_edit")
            val placement = find(call)
            if (placement.isPaid == true) throw Refusal(400, "该投放已支付")
            if (placement.status != "pending_payment") throw Refusal(400, "请先提交投放")
            ok(call.merchant.trafficBook.replace(placement.copy(isPaid = true, status = "pending_review")), "已标记为已支付")
        }

        router.post("$BASE/placements/reorder/") { call ->
            call.require("merchant.profile_edit")
            val book = call.merchant.trafficBook
            val order = call.body<TrafficReorderBody>().order
            if (order.size != order.toSet().size || order.toSet() != book.placements.map { it.id }.toSet()) {
                throw Refusal(400, "排序列表与投放不一致")
            }
            val byId = book.placements.associateBy { it.id }
            book.placements.clear()
            order.forEach { book.placements += byId.getValue(it) }
            renumber(book)
            ok(TrafficReorderResult(order.size), "排序已保存")
        }
    }

    private fun find(call: Call): TrafficPlacement =
        call.merchant.trafficBook.placements.firstOrNull { it.id == call.intParam("id") } ?: throw Refusal(404, "投放不存在")

    /** Priority follows the display order: the first placement ranks highest. */
    private fun renumber(book: TrafficBook) {
        book.placements.indices.forEach { i -> book.placements[i] = book.placements[i].copy(priority = book.placements.size - i) }
    }
}

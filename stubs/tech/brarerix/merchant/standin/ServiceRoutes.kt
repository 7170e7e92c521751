// Stand-in for the merchant-console server, which can't be had here: each store's services
// (seeded at start), their list by status, create, edit and delete.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.ServiceUpdateBody

class ServiceBook {
    val items = LinkedHashMap<Int, MerchantServiceItem>()
}

val MerchantStore.serviceBook: ServiceBook get() = area { ServiceBook() }

object ServiceRoutes : Area {
    private val PRICING_LABELS = mapOf("fixed" to "固定价", "per_table" to "按桌计价", "per_person" to "按人计价")

    override fun install(router: Router, state: StandInState) {
        state.merchants.values.forEach { store ->
            val book = store.serviceBook
            listOf(
                Triple("婚宴主持", 2800.0, true),
                Triple("舞台灯光", 1800.0, true),
                Triple("婚礼跟拍", 3600.0, false),
            ).forEach { (name, price, active) ->
                val id = state.nextId()
                book.items[id] = priced(MerchantServiceItem(id, name = name, nameZh = name, categoryName = "婚庆服务", basePrice = price, priceUnit = "场", pricingType = "fixed", isActive = active, orderCount = 0))
            }
        }

        router.get("$MC/services/") { call ->
            call.require("merchant.read")
            val items = call.merchant.serviceBook.items.values.toList()
            ok(
                when (call.query("status")) {
                    "active" -> items.filter { it.isActive }
                    "inactive" -> items.filter { !it.isActive }
                    else -> items
                },
            )
        }

        router.post("$MC/services/") { call ->
            call.require("service.manage")
            val body = call.body<ServiceUpdateBody>()
            val name = (body.nameZh ?: body.name)?.trim().orEmpty()
            if (name.isEmpty()) throw Refusal(400, "请填写服务名称")
            checkPrice(body.basePrice)
            val id = state.nextId()
            val item = priced(
                MerchantServiceItem(
                    id = id,
                    name = body.name?.trim()?.ifEmpty { null } ?: name,
                    nameZh = name,
                    description = body.description,
                    categoryName = "未分类",
                    pricingType = body.pricingType ?: "fixed",
                    basePrice = body.basePrice,
                    priceUnit = body.priceUnit ?: "场",
                    isActive = body.isActive ?: true,
                    isFeatured = body.isFeatured ?: false,
                    coverImage = body.coverImage,
                    gallery = body.gallery,
                    orderCount = 0,
                ),
            )
            call.merchant.serviceBook.items[id] = item
            ok(item, "已创建")
        }

        router.patch("$MC/services/{id}/") { call ->
            call.require("service.manage")
            val book = call.merchant.serviceBook
            val current = find(call)
            val body = call.body<ServiceUpdateBody>()
            if (listOfNotNull(body.name, body.nameZh).any { it.isBlank() }) throw Refusal(400, "请填写服务名称")
            checkPrice(body.basePrice)
            val updated = priced(
                current.copy(
                    name = body.name?.trim() ?: current.name,
                    nameZh = body.nameZh?.trim() ?: current.nameZh,
                    description = body.description ?: current.description,
                    basePrice = body.basePrice ?: current.basePrice,
                    priceUnit = body.priceUnit ?: current.priceUnit,
                    pricingType = body.pricingType ?: current.pricingType,
                    isActive = body.isActive ?: current.isActive,
                    isFeatured = body.isFeatured ?: current.isFeatured,
                    coverImage = body.coverImage ?: current.coverImage,
                    gallery = body.gallery ?: current.gallery,
                ),
            )
            book.items[current.id] = updated
            ok(updated, "已保存")
        }

        router.delete("$MC/services/{id}/") { call ->
            call.require("service.manage")
            val current = find(call)
            val usedBy = call.merchant.packageBook.items.values.filter { current.id in it.serviceIds }
            if (usedBy.isNotEmpty()) throw Refusal(400, "该服务已被套餐「${usedBy.first().displayName}」使用，不能删除")
            call.merchant.serviceBook.items.remove(current.id)
            done("已删除")
        }
    }

    private fun find(call: Call): MerchantServiceItem =
        call.merchant.serviceBook.items[call.intParam("id")] ?: throw Refusal(404, "服务不存在")

    private fun checkPrice(price: Double?) {
        if (price != null && price < 0) throw Refusal(400, "价格不能为负数")
    }

    /** The shown price and pricing label follow the stored price and type. */
    private fun priced(item: MerchantServiceItem): MerchantServiceItem = item.copy(
        priceRange = item.basePrice?.let { "¥%.0f/%s".format(it, item.priceUnit ?: "场") },
        pricingTypeDisplay = PRICING_LABELS[item.pricingType] ?: item.pricingType,
    )
}

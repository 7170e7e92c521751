// Stand-in for the merchant-console server, which can't be had here: each store's packages
// (seeded at start) with their linked services, the list by status, create, edit and delete.
package tech.brarerix.merchant.standin

import tech.brarerix.merchant.core.models.MerchantPackageItem
import tech.brarerix.merchant.core.models.PackageServiceItem
import tech.brarerix.merchant.core.models.PackageUpdateBody
import kotlin.math.roundToInt

class PackageBook {
    val items = LinkedHashMap<Int, MerchantPackageItem>()
}

val MerchantStore.packageBook: PackageBook get() = area { PackageBook() }

object PackageRoutes : Area {
    override fun install(router: Router, state: StandInState) {
        state.merchants.values.forEach { store ->
            val host = store.serviceBook.items.values.first()
            val id = state.nextId()
            store.packageBook.items[id] = linked(
                state,
                store,
                MerchantPackageItem(id, name = "经典婚宴套餐", nameZh = "经典婚宴套餐", description = "主持与布置一站式", originalPrice = 3200.0, packagePrice = 2600.0, orderCount = 0),
                listOf(host.id),
            )
        }

        router.get("$MC/packages/") { call ->
            call.require("merchant.read")
            val items = call.merchant.packageBook.items.values.toList()
            ok(
                when (call.query("status")) {
                    "active" -> items.filter { it.isActive }
                    "inactive" -> items.filter { !it.isActive }
                    else -> items
                },
            )
        }

        router.post("$MC/packages/") { call ->
            call.require("package.manage")
            val body = call.body<PackageUpdateBody>()
            val name = (body.nameZh ?: body.name)?.trim().orEmpty()
            if (name.isEmpty()) throw Refusal(400, "请填写套餐名称")
            checkPrices(body.packagePrice, body.originalPrice)
            val id = state.nextId()
            val item = linked(
                state,
                call.merchant,
                MerchantPackageItem(
                    id = id,
                    name = body.name?.trim()?.ifEmpty { null } ?: name,
                    nameZh = name,
                    description = body.description,
                    originalPrice = body.originalPrice,
                    packagePrice = body.packagePrice,
                    isActive = body.isActive ?: true,
                    isFeatured = body.isFeatured ?: false,
                    coverImage = body.coverImage?.ifBlank { null },
                    gallery = body.gallery,
                    orderCount = 0,
                ),
                body.services.orEmpty(),
            )
            call.merchant.packageBook.items[id] = item
            ok(item, "已创建")
        }

        router.patch("$MC/packages/{id}/") { call ->
            call.require("package.manage")
            val current = find(call)
            val body = call.body<PackageUpdateBody>()
            if (listOfNotNull(body.name, body.nameZh).any { it.isBlank() }) throw Refusal(400, "请填写套餐名称")
            checkPrices(body.packagePrice ?: current.packagePrice, body.originalPrice ?: current.originalPrice)
            val updated = linked(
                state,
                call.merchant,
                current.copy(
                    name = body.name?.trim() ?: current.name,
                    nameZh = body.nameZh?.trim() ?: current.nameZh,
                    description = body.description ?: current.description,
                    originalPrice = body.originalPrice ?: current.originalPrice,
                    packagePrice = body.packagePrice ?: current.packagePrice,
                    isActive = body.isActive ?: current.isActive,
                    isFeatured = body.isFeatured ?: current.isFeatured,
                    coverImage = body.coverImage?.let { it.ifBlank { null } } ?: current.coverImage,
                    gallery = body.gallery ?: current.gallery,
                ),
                body.services ?: current.serviceIds,
            )
            call.merchant.packageBook.items[current.id] = updated
            ok(updated, "已保存")
        }

        router.delete("$MC/packages/{id}/") { call ->
            call.require("package.manage")
            call.merchant.packageBook.items.remove(find(call).id)
            done("已删除")
        }
    }

    private fun find(call: Call): MerchantPackageItem =
        call.merchant.packageBook.items[call.intParam("id")] ?: throw Refusal(404, "套餐不存在")

    private fun checkPrices(price: Double?, original: Double?) {
        if ((price ?: 0.0) < 0 || (original ?: 0.0) < 0) throw Refusal(400, "价格不能为负数")
        if (price != null && original != null && original > 0 && price > original) throw Refusal(400, "套餐价不能高于原价")
    }

    /** Links the package to [serviceIds] (each a service of the store) and works out its discount. */
    private fun linked(state: StandInState, store: MerchantStore, item: MerchantPackageItem, serviceIds: List<Int>): MerchantPackageItem {
        val services = store.serviceBook.items
        val ids = serviceIds.distinct().sorted()
        ids.firstOrNull { it !in services }?.let { throw Refusal(400, "服务 #$it 不存在") }
        val links = ids.map { id ->
            item.packageServices?.firstOrNull { it.service == id }
                ?: PackageServiceItem(state.nextId(), id, services.getValue(id).displayName, 1)
        }
        val original = item.originalPrice
        val price = item.packagePrice
        val discount = if (original != null && price != null && original > 0) ((1 - price / original) * 100).roundToInt() else null
        return item.copy(services = ids, packageServices = links, discountPercentage = discount)
    }
}

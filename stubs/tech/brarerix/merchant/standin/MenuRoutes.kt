// Stand-in for the merchant-console server, which can't be had here: each store's menu catalog
// (categories, items, combos, modifier groups, templates; the one menu that dining, kitchen and
// inventory read), the shared dish library and its import, and batch kitchen print schemes.
package tech.brarerix.merchant.standin

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import tech.brarerix.merchant.core.models.CuisineDishTemplateListPayload
import tech.brarerix.merchant.core.models.CuisineDishTemplateRecord
import tech.brarerix.merchant.core.models.CuisineLibraryListPayload
import tech.brarerix.merchant.core.models.CuisineLibraryRecord
import tech.brarerix.merchant.core.models.DiningMenuCategory
import tech.brarerix.merchant.core.models.DiningModifierGroup
import tech.brarerix.merchant.core.models.DiningModifierOption
import tech.brarerix.merchant.core.models.DiningOrderMenu
import tech.brarerix.merchant.core.models.DiningOrderMenuCombo
import tech.brarerix.merchant.core.models.DiningOrderMenuItem
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuCategoryCreateBody
import tech.brarerix.merchant.core.models.MenuCategoryItem
import tech.brarerix.merchant.core.models.MenuCategoryPatchBody
import tech.brarerix.merchant.core.models.MenuComboLineRecord
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.models.MenuComboUpsertBody
import tech.brarerix.merchant.core.models.MenuItemBatchSchemesBody
import tech.brarerix.merchant.core.models.MenuItemBatchSchemesResult
import tech.brarerix.merchant.core.models.MenuItemCreateBody
import tech.brarerix.merchant.core.models.MenuItemPatchBody
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.models.MenuItemsFromLibraryBody
import tech.brarerix.merchant.core.models.MenuItemsFromLibraryResult
import tech.brarerix.merchant.core.models.MenuModifierGroupRecord
import tech.brarerix.merchant.core.models.MenuModifierGroupUpsertBody
import tech.brarerix.merchant.core.models.MenuModifierOptionRecord
import tech.brarerix.merchant.core.models.MenuTemplateEntryRecord
import tech.brarerix.merchant.core.models.MenuTemplateRecord
import tech.brarerix.merchant.core.models.MenuTemplateUpsertBody
import tech.brarerix.merchant.core.models.MenuTierPriceBody
import tech.brarerix.merchant.core.models.MenuTierPriceRow

/** One store's menu as the console manages it, each kind keyed by id in insertion order. */
class MenuBook {
    val categories = LinkedHashMap<Int, MenuCategoryItem>()
    val items = LinkedHashMap<Int, MenuItemRecord>()
    val combos = LinkedHashMap<Int, MenuComboRecord>()
    val groups = LinkedHashMap<Int, MenuModifierGroupRecord>()
    val templates = LinkedHashMap<Int, MenuTemplateRecord>()

    fun catalog() = MenuCatalogPayload(
        categories.values.sortedBy { it.sortOrder ?: 0 },
        items.values.toList(),
        combos.values.toList(),
        groups.values.toList(),
        templates.values.toList(),
    )

    /** What an order's dining tab offers: the active items and dine-in combos, and the active modifier groups. */
    fun diningMenu() = DiningOrderMenu(
        categories.values.sortedBy { it.sortOrder ?: 0 }.map { DiningMenuCategory(it.id, it.name) },
        items.values.filter { it.isActive }.map {
            DiningOrderMenuItem(it.id, it.categoryId, it.name, it.nameUg, it.price.orEmpty(), unit = it.unit, imageUrl = it.imageUrl,
                soldOut = it.soldOut, modifierGroupIds = it.modifierGroupIds.orEmpty())
        },
        combos.values.filter { it.isActive != false && it.comboScope == "dine_in" }
            .map { DiningOrderMenuCombo(it.id, it.categoryId, it.name, it.nameUg, it.price.orEmpty()) },
        modifierGroups = groups.values.filter { it.isActive != false }
            .map { g -> DiningModifierGroup(g.id, g.name, g.options.orEmpty().map { DiningModifierOption(it.id, g.id, it.name, it.priceDelta) }) },
    )
}

/** Seeded from [OrderDiningRoutes.seedMenu], plus a banquet combo and a template. */
val MerchantStore.menuBook: MenuBook get() = area { MenuRoutes.seed(OrderDiningRoutes.seedMenu()) }

object MenuRoutes : Area {
    /** The shared dish library: (id, cuisine code, name, category, price, unit). */
    private val CUISINES = listOf(CuisineLibraryRecord(61, "xinjiang", "新疆菜"), CuisineLibraryRecord(62, "sichuan", "川菜"))
    private val DISHES = listOf(
        CuisineDishTemplateRecord(6101, "xj-pilaf", "手抓饭", categoryName = "主食饮品", defaultPrice = "38.00", unit = "份", cuisineCode = "xinjiang"),
        CuisineDishTemplateRecord(6102, "xj-lamb", "手抓羊肉", categoryName = "热菜", defaultPrice = "88.00", unit = "份", cuisineCode = "xinjiang"),
        CuisineDishTemplateRecord(6103, "xj-naan", "烤馕", categoryName = "面点", defaultPrice = "5.00", unit = "个", cuisineCode = "xinjiang"),
        CuisineDishTemplateRecord(6201, "sc-mapo", "麻婆豆腐", categoryName = "热菜", defaultPrice = "26.00", unit = "份", cuisineCode = "sichuan"),
        CuisineDishTemplateRecord(6202, "sc-kungpao", "宫保鸡丁", categoryName = "热菜", defaultPrice = "42.00", unit = "份", cuisineCode = "sichuan"),
    )

    fun seed(menu: DiningOrderMenu): MenuBook = MenuBook().apply {
        menu.categories.forEachIndexed { i, c -> categories[c.id] = MenuCategoryItem(c.id, c.name, sortOrder = i, isActive = true) }
        menu.modifierGroups.forEach { g ->
            groups[g.id] = MenuModifierGroupRecord(g.id, g.name, options = g.options.map { MenuModifierOptionRecord(it.id, it.name, it.priceDelta) })
        }
        menu.items.forEach { d ->
            items[d.id] = MenuItemRecord(d.id, d.categoryId, "item", d.name, d.nameUg, d.price, d.unit, soldOut = d.soldOut ?: false, modifierGroupIds = d.modifierGroupIds)
        }
        menu.combos.forEach { c -> combos[c.id] = MenuComboRecord(c.id, c.categoryId, c.name, c.nameUg, c.price, comboScope = "dine_in") }
        val banquet = listOf(9101, 9102, 9103).mapNotNull { items[it] }
        combos[9202] = MenuComboRecord(
            9202, 71, "婚宴A套餐", price = "2888.00", comboScope = "banquet", banquetTableTier = "main_table",
            lines = banquet.mapIndexed { i, it -> MenuComboLineRecord(92021 + i, it.id, it.name, 1, it.unit) },
        )
        templates[9301] = MenuTemplateRecord(
            9301, "婚宴菜单", "婚宴预点", true,
            listOf(MenuTemplateEntryRecord(93011, "combo", menuComboId = 9202), MenuTemplateEntryRecord(93012, "item", menuItemId = 9105)),
        )
    }

    override fun install(router: Router, state: StandInState) {
        router.get("$MC/menu/") { call ->
            call.require("merchant.read")
            ok(call.merchant.menuBook.catalog())
        }

        // One create path for every kind; a body without kind is an item.
        router.post("$MC/menu/") { call ->
            call.require("booking.write")
            val book = call.merchant.menuBook
            val kind = call.body<JsonObject>()["kind"]?.jsonPrimitive?.content ?: "item"
            val id = state.nextId()
            when (kind) {
                "item" -> ok(saveItem(book, MenuItemRecord(id), call.body<MenuItemCreateBody>().let {
                    MenuItemPatchBody(
                        it.name, it.nameUg, it.categoryId, it.price ?: "", it.unit, it.sellByWeight, it.kitchenStationCode,
                        it.kitchenPrintEnabled, it.kitchenSchemeIds, it.alertMinutesL1, it.alertMinutesL2, it.isActive,
                        it.sortOrder, null, it.imageUrl, it.modifierGroupIds, it.tierPrices,
                    )
                }), "已创建")
                "category" -> {
                    val body = call.body<MenuCategoryCreateBody>()
                    val name = body.name.trim().ifEmpty { throw Refusal(400, "请输入分类名称") }
                    if (book.categories.values.any { it.name == name }) throw Refusal(400, "分类已存在")
                    val category = MenuCategoryItem(id, name, body.nameUg, body.sortOrder?.takeIf { it > 0 } ?: book.categories.size, true)
                    book.categories[id] = category
                    ok(category, "已创建")
                }
                "combo" -> ok(saveCombo(book, id, call.body<MenuComboUpsertBody>(), null, state), "已创建")
                "modifier_group" -> ok(saveGroup(book, id, call.body<MenuModifierGroupUpsertBody>(), state), "已创建")
                "template" -> ok(saveTemplate(book, id, call.body<MenuTemplateUpsertBody>(), state), "已创建")
                else -> throw Refusal(400, "不支持的类型")
            }
        }

        router.patch("$MC/menu/items/{id}/") { call ->
            call.require("booking.write")
            val book = call.merchant.menuBook
            val item = book.items[call.intParam("id")] ?: throw Refusal(404, "菜品不存在")
            ok(saveItem(book, item, call.body<MenuItemPatchBody>()), "已保存")
        }

        router.delete("$MC/menu/items/{id}/") { call ->
            call.require("booking.write")
            val book = call.merchant.menuBook
            val id = call.intParam("id")
            if (id !in book.items) throw Refusal(404, "菜品不存在")
            book.combos.values.firstOrNull { c -> c.lines.orEmpty().any { it.menuItemId == id } }
                ?.let { throw Refusal(400, "菜品在套餐「${it.name}」中，不能删除") }
            book.items.remove(id)
            dropEntries(book) { it.menuItemId == id }
            done("已删除")
        }

        router.patch("$MC/menu/categories/{id}/") { call ->
            call.require("booking.write")
            val book = call.merchant.menuBook
            val category = book.categories[call.intParam("id")] ?: throw Refusal(404, "分类不存在")
            val body = call.body<MenuCategoryPatchBody>()
            val next = category.copy(
                name = body.name?.trim()?.ifEmpty { throw Refusal(400, "请输入分类名称") } ?: category.name,
                nameUg = body.nameUg ?: category.nameUg,
                isActive = body.isActive ?: category.isActive,
                sortOrder = body.sortOrder ?: category.sortOrder,
            )
            book.categories[category.id] = next
            ok(next, "已保存")
        }

        // The category's items and combos stay on the menu, uncategorised.
        router.delete("$MC/menu/categories/{id}/") { call ->
            call.require("booking.write")
            val book = call.merchant.menuBook
            val id = call.intParam("id")
            book.categories.remove(id) ?: throw Refusal(404, "分类不存在")
            book.items.replaceAll { _, it -> if (it.categoryId == id) it.copy(categoryId = null) else it }
            book.combos.replaceAll { _, it -> if (it.categoryId == id) it.copy(categoryId = null) else it }
            done("已删除")
        }

        router.patch("$MC/menu/combos/{id}/") { call ->
            call.require("booking.write")
            val book = call.merchant.menuBook
            val combo = book.combos[call.intParam("id")] ?: throw Refusal(404, "套餐不存在")
            ok(saveCombo(book, combo.id, call.body<MenuComboUpsertBody>(), combo, state), "已保存")
        }

        router.delete("$MC/menu/combos/{id}/") { call ->
            call.require("booking.write")
            val book = call.merchant.menuBook
            val id = call.intParam("id")
            book.combos.remove(id) ?: throw Refusal(404, "套餐不存在")
            dropEntries(book) { it.menuComboId == id }
            done("已删除")
        }

        router.patch("$MC/menu/modifier-groups/{id}/") { call ->
            call.require("booking.write")
            val book = call.merchant.menuBook
            val id = call.intParam("id")
            if (id !in book.groups) throw Refusal(404, "规格组不存在")
            ok(saveGroup(book, id, call.body<MenuModifierGroupUpsertBody>(), state), "已保存")
        }

        // Items that offered the group stop offering it.
        router.delete("$MC/menu/modifier-groups/{id}/") { call ->
            call.require("booking.write")
            val book = call.merchant.menuBook
            val id = call.intParam("id")
            book.groups.remove(id) ?: throw Refusal(404, "规格组不存在")
            book.items.replaceAll { _, it -> if (it.modifierGroupIds.orEmpty().contains(id)) it.copy(modifierGroupIds = it.modifierGroupIds!! - id) else it }
            done("已删除")
        }

        router.patch("$MC/menu/templates/{id}/") { call ->
            call.require("booking.write")
            val book = call.merchant.menuBook
            val id = call.intParam("id")
            if (id !in book.templates) throw Refusal(404, "模板不存在")
            ok(saveTemplate(book, id, call.body<MenuTemplateUpsertBody>(), state), "已保存")
        }

        router.delete("$MC/menu/templates/{id}/") { call ->
            call.require("booking.write")
            call.merchant.menuBook.templates.remove(call.intParam("id")) ?: throw Refusal(404, "模板不存在")
            done("已删除")
        }

        router.get("$MC/menu/dish-library/cuisines/") { call ->
            call.require("merchant.read")
            ok(CuisineLibraryListPayload(CUISINES.map { c -> c.copy(dishCount = DISHES.count { it.cuisineCode == c.code }) }))
        }

        router.get("$MC/menu/dish-library/dishes/") { call ->
            call.require("merchant.read")
            val names = call.merchant.menuBook.items.values.map { it.name }.toSet()
            val code = call.query("cuisine")
            ok(CuisineDishTemplateListPayload(DISHES.filter { code == null || it.cuisineCode == code }.map { libraryView(it, names) }))
        }

        // A dish whose name is already on the menu is matched, not created again; a missing
        // category is created.
        router.post("$MC/menu/items/from-library/") { call ->
            call.require("booking.write")
            val body = call.body<MenuItemsFromLibraryBody>()
            val picked = DISHES.filter { it.id in body.dishIds.orEmpty() || it.cuisineCode in body.cuisineCodes.orEmpty() }
            if (picked.isEmpty()) throw Refusal(400, "请选择菜品")
            val book = call.merchant.menuBook
            var created = 0
            var matched = 0
            var categoriesCreated = 0
            val ids = picked.map { dish ->
                book.items.values.firstOrNull { it.name == dish.name }?.let { matched++; return@map it.id }
                val category = book.categories.values.firstOrNull { it.name == dish.categoryName }
                    ?: MenuCategoryItem(state.nextId(), dish.categoryName.orEmpty(), sortOrder = book.categories.size, isActive = true)
                        .also { book.categories[it.id] = it; categoriesCreated++ }
                val id = state.nextId()
                book.items[id] = MenuItemRecord(id, category.id, "item", dish.name, price = dish.defaultPrice, unit = dish.unit)
                created++
                id
            }
            ok(MenuItemsFromLibraryResult(created, matched, categoriesCreated, 0, ids, 0, 0, 0, 0), "已导入")
        }

        router.post("$MC/menu/items/batch-schemes/") { call ->
            call.require("booking.write")
            val body = call.body<MenuItemBatchSchemesBody>()
            val book = call.merchant.menuBook
            if (body.itemIds.isEmpty()) throw Refusal(400, "请选择菜品")
            val known = call.merchant.kitchenDesk.schemes.map { it.id }.toSet()
            if (!known.containsAll(body.schemeIds)) throw Refusal(400, "厨打方案不存在")
            val items = body.itemIds.map { book.items[it] ?: throw Refusal(404, "菜品不存在") }
            items.forEach { item ->
                val now = item.kitchenSchemeIds.orEmpty()
                val next = when (body.mode) {
                    "set" -> body.schemeIds.distinct()
                    "add" -> (now + body.schemeIds).distinct()
                    "remove" -> now - body.schemeIds.toSet()
                    else -> throw Refusal(400, "不支持的模式")
                }
                book.items[item.id] = item.copy(kitchenSchemeIds = next)
            }
            ok(MenuItemBatchSchemesResult(items.size), "已更新")
        }
    }

    private fun libraryView(dish: CuisineDishTemplateRecord, names: Set<String>) = dish.copy(
        cuisineId = CUISINES.first { it.code == dish.cuisineCode }.id,
        cuisineName = CUISINES.first { it.code == dish.cuisineCode }.name,
        inMerchantMenu = dish.name in names,
    )

    private fun price(text: String?, what: String): String? =
        text?.trim()?.let { it.toBigDecimalOrNull()?.setScale(2, java.math.RoundingMode.HALF_UP)?.toPlainString() ?: throw Refusal(400, "${what}无效") }

    private fun tierRows(prices: List<MenuTierPriceBody>?) = prices?.map { MenuTierPriceRow(it.tierId, price = price(it.price, "会员价")!!) }

    private fun checkCategory(book: MenuBook, id: Int?) {
        if (id != null && id !in book.categories) throw Refusal(400, "分类不存在")
    }

    /** Applies the fields [body] names to [item] and stores it; a created item passes every field. */
    private fun saveItem(book: MenuBook, item: MenuItemRecord, body: MenuItemPatchBody): MenuItemRecord {
        checkCategory(book, body.categoryId)
        body.modifierGroupIds?.firstOrNull { it !in book.groups }?.let { throw Refusal(400, "规格组不存在") }
        val next = item.copy(
            name = body.name?.trim()?.ifEmpty { throw Refusal(400, "请输入菜品名称") } ?: item.name.ifEmpty { throw Refusal(400, "请输入菜品名称") },
            nameUg = body.nameUg ?: item.nameUg,
            categoryId = body.categoryId ?: item.categoryId,
            price = body.price?.let { price(it.ifBlank { throw Refusal(400, "请输入价格") }, "价格") } ?: item.price,
            unit = body.unit?.trim()?.ifEmpty { null } ?: item.unit ?: "份",
            sellByWeight = body.sellByWeight ?: item.sellByWeight,
            kitchenStationCode = body.kitchenStationCode?.let { it.ifBlank { null } } ?: item.kitchenStationCode,
            kitchenPrintEnabled = body.kitchenPrintEnabled ?: item.kitchenPrintEnabled,
            kitchenSchemeIds = body.kitchenSchemeIds ?: item.kitchenSchemeIds,
            alertMinutesL1 = body.alertMinutesL1 ?: item.alertMinutesL1,
            alertMinutesL2 = body.alertMinutesL2 ?: item.alertMinutesL2,
            isActive = body.isActive ?: item.isActive,
            sortOrder = body.sortOrder ?: item.sortOrder,
            soldOut = body.soldOut ?: item.soldOut,
            imageUrl = body.imageUrl?.let { it.ifBlank { null } } ?: item.imageUrl,
            modifierGroupIds = body.modifierGroupIds ?: item.modifierGroupIds,
            tierPrices = tierRows(body.tierPrices) ?: item.tierPrices,
        )
        book.items[next.id] = next
        return next
    }

    /** The combo body stands for the whole combo: it replaces [old], keeping its sort order when the body has none. */
    private fun saveCombo(book: MenuBook, id: Int, body: MenuComboUpsertBody, old: MenuComboRecord?, state: StandInState): MenuComboRecord {
        val name = body.name.trim().ifEmpty { throw Refusal(400, "请输入套餐名称") }
        checkCategory(book, body.categoryId)
        val lines = body.lines.orEmpty().map { line ->
            if (line.qty < 1) throw Refusal(400, "数量至少为 1")
            val item = line.menuItemId?.let { book.items[it] ?: throw Refusal(400, "菜品不存在") }
            MenuComboLineRecord(state.nextId(), line.menuItemId, line.name.trim().ifEmpty { item?.name.orEmpty() }, line.qty, item?.unit, line.note)
        }
        if (lines.isEmpty()) throw Refusal(400, "请至少添加一道包含菜品")
        val scope = body.comboScope ?: "banquet"
        val combo = MenuComboRecord(
            id, body.categoryId, name, body.nameUg, price(body.price?.ifBlank { null }, "价格"), body.description,
            body.imageUrl, body.isActive ?: true, body.sortOrder ?: old?.sortOrder, scope,
            body.banquetTableTier.takeIf { scope != "dine_in" }, lines, tierRows(body.tierPrices),
        )
        book.combos[id] = combo
        return combo
    }

    private fun saveGroup(book: MenuBook, id: Int, body: MenuModifierGroupUpsertBody, state: StandInState): MenuModifierGroupRecord {
        val name = body.name.trim().ifEmpty { throw Refusal(400, "请输入规格组名称") }
        val old = book.groups[id]?.options.orEmpty().associateBy { it.id }
        val options = body.modifierOptions.orEmpty().map { o ->
            val optionId = o.id?.takeIf { it in old } ?: state.nextId()
            MenuModifierOptionRecord(optionId, o.name.trim(), price(o.priceDelta ?: "0", "加价"))
        }
        val max = body.maxSelect ?: 1
        if (max < 1) throw Refusal(400, "最多可选至少为 1")
        val required = body.isRequired ?: false
        val group = MenuModifierGroupRecord(id, name, if (required) 1 else 0, max, required, body.isActive ?: true, options)
        book.groups[id] = group
        return group
    }

    private fun saveTemplate(book: MenuBook, id: Int, body: MenuTemplateUpsertBody, state: StandInState): MenuTemplateRecord {
        val name = body.name.trim().ifEmpty { throw Refusal(400, "请输入模板名称") }
        val entries = body.entries.orEmpty().sortedBy { it.sortOrder ?: 0 }.map { e ->
            when (e.entryType) {
                "item" -> if (e.menuItemId !in book.items) throw Refusal(400, "菜品不存在")
                "combo" -> if (e.menuComboId !in book.combos) throw Refusal(400, "套餐不存在")
                else -> throw Refusal(400, "条目类型无效")
            }
            MenuTemplateEntryRecord(state.nextId(), e.entryType, e.menuItemId.takeIf { e.entryType == "item" }, e.menuComboId.takeIf { e.entryType == "combo" })
        }
        val template = MenuTemplateRecord(id, name, body.description, body.isActive ?: book.templates[id]?.isActive ?: true, entries)
        book.templates[id] = template
        return template
    }

    private fun dropEntries(book: MenuBook, drop: (MenuTemplateEntryRecord) -> Boolean) {
        book.templates.replaceAll { _, t -> t.copy(entries = t.entries?.filterNot(drop)) }
    }
}

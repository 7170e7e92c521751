package tech.brarerix.merchant.core.network

import java.util.concurrent.atomic.AtomicInteger
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuCategoryCreateBody
import tech.brarerix.merchant.core.models.MenuCategoryItem
import tech.brarerix.merchant.core.models.MenuCategoryPatchBody
import tech.brarerix.merchant.core.models.MenuComboLineBody
import tech.brarerix.merchant.core.models.MenuComboLineRecord
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.models.MenuComboUpsertBody
import tech.brarerix.merchant.core.models.MenuItemCreateBody
import tech.brarerix.merchant.core.models.MenuItemPatchBody
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.models.MenuTierPriceRow

/** In-memory menu catalog. */
object FixtureMenuStore {

    @Volatile
    private var catalog: MenuCatalogPayload? = null
    /**
     * These starting counters apply only until seedIfNeeded runs, which resets each one past the
     * highest id in the seeded data.
     */
    private val nextItemId = AtomicInteger(1000)
    private val nextCategoryId = AtomicInteger(100)
    private val nextComboId = AtomicInteger(500)

    fun clear() {
        catalog = null
    }

    /**
     * Only the first call after startup or clear() stores base; later calls ignore their argument
     * and return the stored catalog. For example, items with ids 3 and 7 set the next item id to
     * 8, while an empty item list falls back to 100 + 1 = 101.
     */
    fun seedIfNeeded(base: MenuCatalogPayload): MenuCatalogPayload {
        if (catalog == null) {
            catalog = base
            nextItemId.set((base.items.maxOfOrNull { it.id } ?: 100) + 1)
            nextCategoryId.set((base.categories.maxOfOrNull { it.id } ?: 10) + 1)
            nextComboId.set((base.combos.maxOfOrNull { it.id } ?: 50) + 1)
        }
        return catalog!!
    }

    /**
     * Before seeding this returns a default-constructed payload, so a create on an unseeded store
     * builds a catalog from that default plus the new record.
     */
    fun snapshot(): MenuCatalogPayload = catalog ?: MenuCatalogPayload()

    fun createItem(body: MenuItemCreateBody): MenuItemRecord {
        val payload = snapshot()
        val id = nextItemId.getAndIncrement()
        // The id is claimed before the record is built, so each create takes a new number even if
        // it is never read back; isActive is true unless the body sends false, so null also means
        // active, and soldOut always starts false.
        val record = MenuItemRecord(
            id = id,
            categoryId = body.categoryId,
            name = body.name,
            nameUg = body.nameUg,
            price = body.price,
            unit = body.unit,
            sellByWeight = body.sellByWeight,
            kitchenStationCode = body.kitchenStationCode,
            kitchenPrintEnabled = body.kitchenPrintEnabled,
            kitchenSchemeIds = body.kitchenSchemeIds,
            isActive = body.isActive != false,
            sortOrder = body.sortOrder,
            soldOut = false,
            imageUrl = body.imageUrl,
            modifierGroupIds = body.modifierGroupIds,
            tierPrices = body.tierPrices?.map { MenuTierPriceRow(tierId = it.tierId, price = it.price) },
        )
        // The new record is appended after the existing items, and the previous payload object is
        // left untouched.
        catalog = payload.copy(items = payload.items + record)
        return record
    }

    /**
     * Patch semantics: a null field keeps the stored value, so a patch cannot set a field back to
     * null. A non-null tierPrices list, even an empty one, replaces the old rows entirely.
     */
    fun updateItem(id: Int, body: MenuItemPatchBody): MenuItemRecord {
        val payload = snapshot()
        val items = payload.items.map { item ->
            if (item.id != id) {
                item
            } else {
                item.copy(
                    categoryId = body.categoryId ?: item.categoryId,
                    name = body.name ?: item.name,
                    nameUg = body.nameUg ?: item.nameUg,
                    price = body.price ?: item.price,
                    unit = body.unit ?: item.unit,
                    sellByWeight = body.sellByWeight ?: item.sellByWeight,
                    kitchenStationCode = body.kitchenStationCode ?: item.kitchenStationCode,
                    kitchenPrintEnabled = body.kitchenPrintEnabled ?: item.kitchenPrintEnabled,
                    kitchenSchemeIds = body.kitchenSchemeIds ?: item.kitchenSchemeIds,
                    isActive = body.isActive ?: item.isActive,
                    sortOrder = body.sortOrder ?: item.sortOrder,
                    soldOut = body.soldOut ?: item.soldOut,
                    imageUrl = body.imageUrl ?: item.imageUrl,
                    modifierGroupIds = body.modifierGroupIds ?: item.modifierGroupIds,
                    tierPrices = body.tierPrices?.map { MenuTierPriceRow(tierId = it.tierId, price = it.price) }
                        ?: item.tierPrices,
                )
            }
        }
        catalog = payload.copy(items = items)
        // The catalog is written before this lookup; if no item has the id, the list is stored
        // unchanged and first throws NoSuchElementException.
        return items.first { it.id == id }
    }

    /**
     * Deleting an unknown id stores the same items and raises no error.
     */
    fun deleteItem(id: Int) {
        val payload = snapshot()
        catalog = payload.copy(items = payload.items.filterNot { it.id == id })
    }

    fun createCombo(body: MenuComboUpsertBody): MenuComboRecord {
        val payload = snapshot()
        val id = nextComboId.getAndIncrement()
        // comboScope falls back to "banquet" when the body leaves it null, and each line body is
        // converted through comboLine so it gets a quantity label.
        val record = MenuComboRecord(
            id = id,
            categoryId = body.categoryId,
            name = body.name,
            nameUg = body.nameUg,
            price = body.price,
            description = body.description,
            imageUrl = body.imageUrl,
            isActive = body.isActive != false,
            comboScope = body.comboScope ?: "banquet",
            banquetTableTier = body.banquetTableTier,
            lines = body.lines?.map { it.comboLine() },
            tierPrices = body.tierPrices?.map { MenuTierPriceRow(tierId = it.tierId, price = it.price) },
        )
        catalog = payload.copy(combos = payload.combos + record)
        return record
    }

    fun updateCombo(id: Int, body: MenuComboUpsertBody): MenuComboRecord {
        val payload = snapshot()
        val combos = payload.combos.map { combo ->
            if (combo.id != id) {
                combo
            } else {
                // Unlike the other fields, name is always taken from the body with no fallback to
                // the stored combo name.
                combo.copy(
                    categoryId = body.categoryId ?: combo.categoryId,
                    name = body.name,
                    nameUg = body.nameUg ?: combo.nameUg,
                    price = body.price ?: combo.price,
                    description = body.description ?: combo.description,
                    imageUrl = body.imageUrl ?: combo.imageUrl,
                    isActive = body.isActive ?: combo.isActive,
                    comboScope = body.comboScope ?: combo.comboScope,
                    banquetTableTier = body.banquetTableTier ?: combo.banquetTableTier,
                    lines = body.lines?.map { it.comboLine() } ?: combo.lines,
                    tierPrices = body.tierPrices?.map { MenuTierPriceRow(tierId = it.tierId, price = it.price) }
                        ?: combo.tierPrices,
                )
            }
        }
        catalog = payload.copy(combos = combos)
        // Same lookup rule as updateItem: an unknown id throws NoSuchElementException after the
        // unchanged list is stored.
        return combos.first { it.id == id }
    }

    /**
     * Only the combo list is filtered; nothing else in the catalog refers back to the removed
     * combo here.
     */
    fun deleteCombo(id: Int) {
        val payload = snapshot()
        catalog = payload.copy(combos = payload.combos.filterNot { it.id == id })
    }

    fun createCategory(body: MenuCategoryCreateBody): MenuCategoryItem {
        val payload = snapshot()
        // New categories are always created active; the create body has no say over isActive.
        val cat = MenuCategoryItem(
            id = nextCategoryId.getAndIncrement(),
            name = body.name,
            nameUg = body.nameUg,
            sortOrder = body.sortOrder,
            isActive = true,
        )
        catalog = payload.copy(categories = payload.categories + cat)
        return cat
    }

    fun updateCategory(id: Int, body: MenuCategoryPatchBody): MenuCategoryItem {
        val payload = snapshot()
        val categories = payload.categories.map { cat ->
            if (cat.id != id) {
                cat
            } else {
                // Fields left null in the patch keep their current values, the same as for item
                // patches.
                cat.copy(
                    name = body.name ?: cat.name,
                    nameUg = body.nameUg ?: cat.nameUg,
                    isActive = body.isActive ?: cat.isActive,
                    sortOrder = body.sortOrder ?: cat.sortOrder,
                )
            }
        }
        catalog = payload.copy(categories = categories)
        // An unknown id throws NoSuchElementException from first.
        return categories.first { it.id == id }
    }

    /**
     * Removes the category and detaches its items by setting their categoryId to null instead of
     * deleting them; combos keep whatever categoryId they had.
     */
    fun deleteCategory(id: Int) {
        val payload = snapshot()
        val categories = payload.categories.filterNot { it.id == id }
        val items = payload.items.map { item ->
            if (item.categoryId == id) item.copy(categoryId = null) else item
        }
        catalog = payload.copy(categories = categories, items = items)
    }

    /**
     * qtyLabel is derived from qty, so a line with qty 2 gets the label "×2份".
     */
    private fun MenuComboLineBody.comboLine(): MenuComboLineRecord =
        MenuComboLineRecord(
            menuItemId = menuItemId,
            name = name,
            qty = qty,
            note = note,
            qtyLabel = "×${qty}份",
        )
}

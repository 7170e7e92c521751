/*
 * Keeps an in-memory list of merchant service items that acts as a catalog for fixture mode, with
 * create, update, delete and listing filtered by status. The list stays null until seedIfNeeded
 * installs a base list and moves the id counter past its largest id. clear resets it to null so
 * the next seed takes effect. Each write builds a new list and replaces the reference.
 */
package tech.brarerix.merchant.core.network

import java.util.concurrent.atomic.AtomicInteger
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.ServiceUpdateBody

/** In-memory catalog for fixture mode CRUD demos. */
object FixtureServiceStore {
  /**
   * Starts at 100 but is reset whenever a seed is installed.
   */
  private val nextId = AtomicInteger(100)
  /**
   * Null means not yet seeded; reads and writes treat null as an empty list.
   */
  @Volatile private var items: List<MerchantServiceItem>? = null

  fun clear() {
    items = null
  }

  fun seedIfNeeded(base: List<MerchantServiceItem>): List<MerchantServiceItem> {
    if (items == null) {
      items = base
      // For example, base ids 3 and 7 give a next id of 8, and an empty base gives 51.
      nextId.set((base.maxOfOrNull { it.id } ?: 50) + 1)
    }
    // Once seeded, this returns the stored list and ignores base until clear is called.
    return items!!
  }

  fun list(status: String?): List<MerchantServiceItem> {
    val all = items ?: emptyList()
    // Any other status, including null, returns every item.
    return when (status) {
      "active" -> all.filter { it.isActive }
      "inactive" -> all.filter { !it.isActive }
      else -> all
    }
  }

  fun create(body: ServiceUpdateBody): MerchantServiceItem {
    val id = nextId.getAndIncrement()
    val item = MerchantServiceItem(
      id = id,
      name = body.name ?: "新服务",
      nameZh = body.nameZh ?: body.name,
      description = body.description,
      categoryName = "未分类",
      priceRange = body.basePrice?.let { "¥$it" } ?: "面议",
      pricingType = body.pricingType ?: "fixed",
      pricingTypeDisplay = "固定价",
      basePrice = body.basePrice,
      priceUnit = body.priceUnit ?: "场",
      isActive = body.isActive ?: true,
      isFeatured = body.isFeatured ?: false,
      coverImage = body.coverImage,
    )
    items = (items ?: emptyList()) + item
    return item
  }

  fun update(id: Int, body: ServiceUpdateBody): MerchantServiceItem {
    val updated = (items ?: emptyList()).map { s ->
      if (s.id != id) return@map s
      s.copy(
        name = body.name ?: s.name,
        nameZh = body.nameZh ?: s.nameZh,
        description = body.description ?: s.description,
        basePrice = body.basePrice ?: s.basePrice,
        priceUnit = body.priceUnit ?: s.priceUnit,
        pricingType = body.pricingType ?: s.pricingType,
        priceRange = body.basePrice?.let { "¥$it" } ?: s.priceRange,
        isActive = body.isActive ?: s.isActive,
        isFeatured = body.isFeatured ?: s.isFeatured,
        coverImage = body.coverImage ?: s.coverImage,
      )
    }
    items = updated
    // If no item has this id, first throws NoSuchElementException.
    return updated.first { it.id == id }
  }

  fun delete(id: Int) {
    // An unknown id leaves the contents unchanged.
    items = (items ?: emptyList()).filter { it.id != id }
  }
}

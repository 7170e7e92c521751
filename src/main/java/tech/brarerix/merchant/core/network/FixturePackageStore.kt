/*
 * Holds an in-memory package list that is seeded once from a base list, then serves listing,
 * creation, update and deletion against it. Every write builds a new list and replaces the stored
 * reference instead of mutating the list in place. Ids for new packages and for their service
 * links come from two atomic counters, which seeding moves past the highest existing ids. Before
 * seeding, reads and writes treat the list as empty. Service names for links are looked up through
 * FixtureServiceStore.
 */
package tech.brarerix.merchant.core.network

import java.util.concurrent.atomic.AtomicInteger
import tech.brarerix.merchant.core.models.MerchantPackageItem
import tech.brarerix.merchant.core.models.PackageServiceItem
import tech.brarerix.merchant.core.models.PackageUpdateBody

/**
 * In-process state for fixture package writes (create/update/delete).
 */
internal object FixturePackageStore {
    /**
     * A null value means the store is unseeded. Volatile makes each replaced list reference
     * visible to other threads.
     */
    @Volatile
    private var items: List<MerchantPackageItem>? = null
    /**
     * These starting values apply only until seedIfNeeded resets the counters, and clear leaves
     * them untouched.
     */
    private val nextId = AtomicInteger(200)
    private val nextLinkId = AtomicInteger(1000)

    fun clear() {
        items = null
    }

    fun seedIfNeeded(base: List<MerchantPackageItem>): List<MerchantPackageItem> {
        if (items == null) {
            items = base
            // With base ids 3 and 7, the next id is 8. With an empty base, it is 51.
            nextId.set((base.maxOfOrNull { it.id } ?: 50) + 1)
            // Link ids are scanned across every package's links. With no links at all, the next
            // link id is 101.
            nextLinkId.set((base.flatMap { it.packageServices ?: emptyList() }.maxOfOrNull { it.id } ?: 100) + 1)
        }
        // Once seeded, later calls ignore base and return the stored list until clear makes the
        // next call reseed.
        return items!!
    }

    fun list(status: String?): List<MerchantPackageItem> {
        val current = items ?: emptyList()
        return when (status) {
            "active" -> current.filter { it.isActive }
            "inactive" -> current.filter { !it.isActive }
            else -> current
        }
    }

    fun create(body: PackageUpdateBody): MerchantPackageItem {
        // Service ids are deduplicated and sorted, so services and links follow id order. isActive
        // is true unless explicitly false, while isFeatured is true only when explicitly true.
        val serviceIds = (body.services ?: emptyList()).distinct().sorted()
        val pkg = MerchantPackageItem(
            id = nextId.getAndIncrement(),
            name = body.name ?: "新套餐",
            nameZh = body.nameZh ?: body.name,
            description = body.description,
            originalPrice = body.originalPrice,
            packagePrice = body.packagePrice,
            isActive = body.isActive != false,
            isFeatured = body.isFeatured == true,
            coverImage = body.coverImage,
            gallery = body.gallery,
            services = serviceIds,
            packageServices = linksFor(serviceIds),
        )
        items = (items ?: emptyList()) + pkg
        return pkg
    }

    fun update(id: Int, body: PackageUpdateBody): MerchantPackageItem {
        val all = items ?: emptyList()
        val updated = all.map { pkg ->
            if (pkg.id != id) return@map pkg
            // A null body field keeps the existing value, so update cannot set a field to null.
            // Links are rebuilt with fresh ids only when body.services is given.
            val serviceIds = body.services?.distinct()?.sorted() ?: pkg.serviceIds
            pkg.copy(
                name = body.name ?: pkg.name,
                nameZh = body.nameZh ?: pkg.nameZh,
                description = body.description ?: pkg.description,
                originalPrice = body.originalPrice ?: pkg.originalPrice,
                packagePrice = body.packagePrice ?: pkg.packagePrice,
                isActive = body.isActive ?: pkg.isActive,
                isFeatured = body.isFeatured ?: pkg.isFeatured,
                coverImage = body.coverImage ?: pkg.coverImage,
                gallery = body.gallery ?: pkg.gallery,
                services = serviceIds,
                packageServices = if (body.services != null) linksFor(serviceIds) else pkg.packageServices,
            )
        }
        items = updated
        // first throws NoSuchElementException when no package has this id.
        return updated.first { it.id == id }
    }

    fun delete(id: Int) {
        // When no package has this id, the contents of the list stay the same.
        items = (items ?: emptyList()).filter { it.id != id }
    }

    private fun linksFor(serviceIds: List<Int>): List<PackageServiceItem> {
        // A service id missing from FixtureServiceStore gets a fallback name that embeds the id.
        // Each link gets quantity 1 and a new id from nextLinkId.
        val serviceNames = serviceIds.associateWith { id ->
            FixtureServiceStore.list(null).find { it.id == id }?.displayName ?: "服务 #$id"
        }
        return serviceIds.map { serviceId ->
            PackageServiceItem(
                id = nextLinkId.getAndIncrement(),
                service = serviceId,
                serviceName = serviceNames[serviceId],
                quantity = 1,
            )
        }
    }
}

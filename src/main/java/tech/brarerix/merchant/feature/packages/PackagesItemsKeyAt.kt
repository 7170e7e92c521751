package tech.brarerix.merchant.feature.packages

import tech.brarerix.merchant.core.models.MerchantPackageItem

/**
 * Turns a per-item key function into index form; keys must be non-null.
 */
internal class PackagesItemsKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<MerchantPackageItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

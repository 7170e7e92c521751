package tech.brarerix.merchant.feature.banquet

import tech.brarerix.merchant.core.models.MerchantHostSummary

// Maps a list index to the key computed by the given key function for that item.
internal class HostCatalogKey(
    private val key: (MerchantHostSummary) -> Any,
    private val items: List<MerchantHostSummary>
) : (Int) -> Any {
    /**
     * The index must lie within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}

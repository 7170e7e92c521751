package tech.brarerix.merchant.feature.banquet

import tech.brarerix.merchant.core.models.MerchantHostSummary

// Maps a list index to the content type computed by the given function for that item.
internal class HostCatalogContentType(
    private val contentType: (MerchantHostSummary) -> Any?,
    private val items: List<MerchantHostSummary>
) : (Int) -> Any? {
    /**
     * The index must lie within items; a null result from contentType is returned unchanged.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}

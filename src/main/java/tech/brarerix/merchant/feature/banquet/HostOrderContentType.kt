package tech.brarerix.merchant.feature.banquet

import tech.brarerix.merchant.core.models.MerchantHostOrder

// Maps a list index to the content type computed by the given function for that item.
internal class HostOrderContentType(
    private val contentType: (MerchantHostOrder) -> Any?,
    private val items: List<MerchantHostOrder>
) : (Int) -> Any? {
    /**
     * The index must lie within items; a null result from contentType is returned unchanged.
     */
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}

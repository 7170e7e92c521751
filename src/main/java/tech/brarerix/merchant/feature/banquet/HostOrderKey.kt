package tech.brarerix.merchant.feature.banquet

import tech.brarerix.merchant.core.models.MerchantHostOrder

// Maps a list index to the key computed by the given key function for that item.
internal class HostOrderKey(
    private val key: (MerchantHostOrder) -> Any,
    private val items: List<MerchantHostOrder>
) : (Int) -> Any {
    /**
     * The index must lie within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}

package tech.brarerix.merchant.feature.booking

import tech.brarerix.merchant.core.models.BookableResourceItem

// Maps a lazy list index to the key of the item at that position.
class ItemKeyAccessor(
    private val key: (BookableResourceItem) -> Any,
    private val items: List<BookableResourceItem>,
) : (Int) -> Any {
    /**
     * Keys must be unique within the list; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

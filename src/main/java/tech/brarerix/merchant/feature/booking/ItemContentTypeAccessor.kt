package tech.brarerix.merchant.feature.booking

import tech.brarerix.merchant.core.models.BookableResourceItem

// Maps a lazy list index to the content type of the item at that position.
class ItemContentTypeAccessor(
    private val contentType: (BookableResourceItem) -> Any?,
    private val items: List<BookableResourceItem>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; null is a valid content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

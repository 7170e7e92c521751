package tech.brarerix.merchant.feature.booking

import tech.brarerix.merchant.core.models.BookableResourceItem

// Default content type for lazy list items: every item has none.
object NullContentType : (BookableResourceItem) -> Any? {
    /**
     * Null for every item puts all items in one content type.
     */
    override fun invoke(item: BookableResourceItem): Any? = null
}

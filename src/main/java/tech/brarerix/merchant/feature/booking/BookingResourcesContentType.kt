/*
 * Adapts a per-item content-type function to an index-based one by looking each index up in items.
 */
package tech.brarerix.merchant.feature.booking

import tech.brarerix.merchant.core.models.BookableResourceItem

private class BookingResourcesContentType(
    private val contentType: (BookableResourceItem) -> Any?,
    private val items: List<BookableResourceItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Turns a per-item key function into an index-based one by reading items at each index.
 */
package tech.brarerix.merchant.feature.booking

import tech.brarerix.merchant.core.models.BookableResourceItem

private class BookingResourcesItemKey(
    private val key: (BookableResourceItem) -> Any,
    private val items: List<BookableResourceItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

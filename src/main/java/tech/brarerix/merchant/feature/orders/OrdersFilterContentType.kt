/*
 * Turns a per-filter content type lambda into a lookup by position in items.
 */
package tech.brarerix.merchant.feature.orders

private class OrdersFilterContentType(
    private val items: List<OrdersFilter>,
    private val contentType: (OrdersFilter) -> Any?,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Maps a row index to its display mode's content type; out-of-range indexes throw.
 */
package tech.brarerix.merchant.feature.orders

private class OrdersModeContentType(
    private val items: List<OrdersDisplayMode>,
    private val contentType: (OrdersDisplayMode) -> Any?,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

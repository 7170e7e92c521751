/*
 * Maps each list index to the key that its filter produces.
 */
package tech.brarerix.merchant.feature.orders

private class OrdersFilterKey(
    private val items: List<OrdersFilter>,
    private val key: (OrdersFilter) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

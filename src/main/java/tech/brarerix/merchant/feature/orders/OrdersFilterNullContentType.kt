package tech.brarerix.merchant.feature.orders

/** Default content type for the filter row: every item has none. */
private object OrdersFilterNullContentType : (OrdersFilter) -> Nothing? {
    /**
     * Null for every filter puts all chips in one content type.
     */
    override fun invoke(item: OrdersFilter): Nothing? = null
}

package tech.brarerix.merchant.feature.orders

/** Default content type: null for every item. */
private object NullItemKey : (Any?) -> Any? {
    /**
     * Gives null for every item, null items included.
     */
    override fun invoke(item: Any?): Any? = null
}

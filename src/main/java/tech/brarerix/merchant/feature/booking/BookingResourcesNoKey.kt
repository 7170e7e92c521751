package tech.brarerix.merchant.feature.booking

// Default content type for resource items: every item shares the same (null) type.
private object BookingResourcesNoKey : (Any?) -> Any? {
    /**
     * Returns null for any item, null items included.
     */
    override fun invoke(item: Any?): Any? = null
}

package tech.brarerix.merchant.feature.orders

/** Default content type: null for every item. */
private object NullContentType : (Any?) -> Any? {
    /**
     * Every item, null included, reports the same content type: null.
     */
    override fun invoke(item: Any?): Any? = null
}

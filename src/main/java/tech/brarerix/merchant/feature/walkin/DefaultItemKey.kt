package tech.brarerix.merchant.feature.walkin

// Default per-item function for lazy lists: always yields null.
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Null leaves the lazy list to use its own default.
     */
    override fun invoke(item: Any?): Any? = null
}

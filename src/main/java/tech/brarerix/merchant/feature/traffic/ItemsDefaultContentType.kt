package tech.brarerix.merchant.feature.traffic

// Content type used when items() gets none: every item has the same (null) type.
object ItemsDefaultContentType : Function1<Any?, Any?> {
    /**
     * Ignores its argument, so calling it with any item, including null, gives null.
     */
    public override operator fun invoke(item: Any?): Any? = null
}

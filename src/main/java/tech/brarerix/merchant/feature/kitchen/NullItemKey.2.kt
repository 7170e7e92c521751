package tech.brarerix.merchant.feature.kitchen

// Default item key: items without an explicit key get none.
internal object NullItemKey : Function1<Any?, Void?> {
    /**
     * Returns null for every argument, whatever the item is.
     */
    override fun invoke(p1: Any?) = null
}

package tech.brarerix.merchant.feature.orders

/** Looks up the content type of the item at an index; same as [IndexedContentTypeLookup]. */
private class IndexedContentTypeLookupOther(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Returns a null content type for any valid position; out-of-range indexing still throws.
 */
package tech.brarerix.merchant.feature.traffic

class ItemsIndexedContentType<T>(private val items: List<T>) : Function1<Int, Any?> {
    public override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

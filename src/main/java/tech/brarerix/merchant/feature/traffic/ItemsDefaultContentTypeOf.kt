/*
 * Maps a list position to the content type of the item there, using contentType.
 */
package tech.brarerix.merchant.feature.traffic

class ItemsDefaultContentTypeOf<T>(private val contentType: Function1<T, Any?>, private val items: List<T>) : Function1<Int, Any?> {
    public override operator fun invoke(index: Int): Any? = contentType(items[index])
}

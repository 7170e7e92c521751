/*
 * Maps a list position to a key by applying key to that item.
 */
package tech.brarerix.merchant.feature.traffic

class ItemsDefaultKey<T>(private val key: Function1<T, Any>, private val items: List<T>) : Function1<Int, Any> {
    public override operator fun invoke(index: Int): Any = key(items[index])
}

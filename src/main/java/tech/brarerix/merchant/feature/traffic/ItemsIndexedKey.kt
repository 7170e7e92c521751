/*
 * Maps a position to a key computed from both the index and its item.
 */
package tech.brarerix.merchant.feature.traffic

class ItemsIndexedKey<T>(private val key: Function2<Int, T, Any>, private val items: List<T>) : Function1<Int, Any> {
    public override operator fun invoke(index: Int): Any = key(index, items[index])
}

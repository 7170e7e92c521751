/*
 * Adapts an item key selector to lookup by index; an out-of-range index throws.
 */
package tech.brarerix.merchant.feature.dashboard

/**
 * Maps a list index to the key of the item at that index.
 */
internal class DashboardItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}

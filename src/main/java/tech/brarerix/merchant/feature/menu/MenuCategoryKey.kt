/*
 * Turns a list index into a key by applying key to that item.
 */
package tech.brarerix.merchant.feature.menu

internal class MenuCategoryKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

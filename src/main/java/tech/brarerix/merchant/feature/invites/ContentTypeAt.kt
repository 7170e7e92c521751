/*
 * Maps an index to contentType's result for that item in items.
 */
package tech.brarerix.merchant.feature.invites

internal class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * An index-based adapter that reads items by position for a content-type selector.
 */
package tech.brarerix.merchant.feature.dashboard

internal class DashboardItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}

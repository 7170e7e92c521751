/*
 * Adapts a per-table content-type function to an index-based one by reading items[index] first.
 */
package tech.brarerix.merchant.feature.walkin

import tech.brarerix.merchant.core.models.PosTableItem

class ItemContentTypeLambda(
    private val contentType: (PosTableItem) -> Any?,
    private val items: List<PosTableItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Turns a per-table key function into an index-based one, reading items[index] before calling it.
 */
package tech.brarerix.merchant.feature.walkin

import tech.brarerix.merchant.core.models.PosTableItem

class ItemKeyLambda(
    private val key: (PosTableItem) -> Any,
    private val items: List<PosTableItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

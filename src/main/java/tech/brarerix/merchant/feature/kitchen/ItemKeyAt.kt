/*
 * Adapts a key function on records into one that takes a list index, which must lie within the
 * list.
 */
package tech.brarerix.merchant.feature.kitchen

import tech.brarerix.merchant.core.models.KitchenTicketRecord

private class ItemKeyAt(
    private val key: (KitchenTicketRecord) -> Any,
    private val items: List<KitchenTicketRecord>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int) = key(items[p1])
}

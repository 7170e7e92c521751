/*
 * Adapts a content-type function on records into one that takes a list index.
 */
package tech.brarerix.merchant.feature.kitchen

import tech.brarerix.merchant.core.models.KitchenTicketRecord

private class ItemContentTypeAt(
    private val contentType: (KitchenTicketRecord) -> Any,
    private val items: List<KitchenTicketRecord>,
) : Function1<Int, Any> {
    /**
     * The index is looked up in items directly, so an index outside the list throws.
     */
    override fun invoke(p1: Int) = contentType(items[p1])
}

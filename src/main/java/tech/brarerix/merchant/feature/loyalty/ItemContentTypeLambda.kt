/*
 * Turns a per-customer content-type function into an index-based one by looking up the customer in
 * items.
 */
package tech.brarerix.merchant.feature.loyalty

import tech.brarerix.merchant.core.models.LoyaltyCustomer

class ItemContentTypeLambda(
    val contentType: (LoyaltyCustomer) -> Any?,
    val items: List<LoyaltyCustomer>,
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}

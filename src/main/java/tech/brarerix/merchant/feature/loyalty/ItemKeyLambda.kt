/*
 * Turns a per-customer key function into an index-based one; p1 must be a valid index into items.
 */
package tech.brarerix.merchant.feature.loyalty

import tech.brarerix.merchant.core.models.LoyaltyCustomer

class ItemKeyLambda(
    val key: (LoyaltyCustomer) -> Any,
    val items: List<LoyaltyCustomer>,
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}

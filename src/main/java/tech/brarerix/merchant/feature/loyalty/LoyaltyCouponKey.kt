/*
 * Maps a list position to the key of the coupon at that index in items.
 */
package tech.brarerix.merchant.feature.loyalty

import tech.brarerix.merchant.core.models.LoyaltyCouponRecord

private class LoyaltyCouponKey(
    private val key: (LoyaltyCouponRecord) -> Any,
    private val items: List<LoyaltyCouponRecord>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}

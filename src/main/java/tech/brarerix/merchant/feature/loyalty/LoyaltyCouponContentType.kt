/*
 * Turns a per-coupon content-type function into an index lookup; an index outside items throws.
 */
package tech.brarerix.merchant.feature.loyalty

import tech.brarerix.merchant.core.models.LoyaltyCouponRecord

private class LoyaltyCouponContentType(
    private val contentType: (LoyaltyCouponRecord) -> Any?,
    private val items: List<LoyaltyCouponRecord>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}

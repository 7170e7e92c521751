package tech.brarerix.merchant.core.models

import kotlinx.serialization.Serializable

/**
 * Both lists default to empty, so an absent key decodes as an empty list.
 */
@Serializable
data class LoyaltyCouponsPayload(
    val items: List<LoyaltyCouponRecord> = emptyList(),
    val coupons: List<LoyaltyCouponRecord> = emptyList(),
) {
    // Uses items, falling back to coupons when items is empty.
    fun resolved(): List<LoyaltyCouponRecord> = if (items.isEmpty()) coupons else items
}

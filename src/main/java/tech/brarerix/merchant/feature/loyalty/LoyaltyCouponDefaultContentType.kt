package tech.brarerix.merchant.feature.loyalty

// Default content type for coupon rows: every item shares the null type.
private object LoyaltyCouponDefaultContentType : (Any) -> Any? {

    /**
     * The parameter is Any, so this fits any item type.
     */
    override fun invoke(item: Any): Any? = null
}

package tech.brarerix.merchant.feature.menu

// Default content type for list items: none.
internal object MenuModifierGroupNullContentType : (Any?) -> Any? {
    /**
     * Every item reports null, so no item differs by content type.
     */
    override fun invoke(p1: Any?) = null
}

package tech.brarerix.merchant.feature.kitchen

// Default content type for list items: every item maps to null.
internal object NullItemKey : (Any?) -> Any? { override fun invoke(item: Any?) = null }

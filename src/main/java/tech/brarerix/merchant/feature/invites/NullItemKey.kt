/*
 * Returns null for any item, fitting KeyedItemAt's key parameter type.
 */
package tech.brarerix.merchant.feature.invites

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

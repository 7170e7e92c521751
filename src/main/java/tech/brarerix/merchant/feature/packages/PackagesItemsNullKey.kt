/*
 * Returns null for every argument; its Nothing? result fits any (Any?) -> Any? parameter.
 */
package tech.brarerix.merchant.feature.packages

internal object PackagesItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}

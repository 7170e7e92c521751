/*
 * Returns null as the key for every argument it is given.
 */
package tech.brarerix.merchant.feature.banquet

internal class HostOrderDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}

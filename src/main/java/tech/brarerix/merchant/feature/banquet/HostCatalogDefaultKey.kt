/*
 * Key function returning null for every argument, whatever it receives.
 */
package tech.brarerix.merchant.feature.banquet

internal class HostCatalogDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}

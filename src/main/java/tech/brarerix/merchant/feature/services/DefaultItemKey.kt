/*
 * A function object that returns null for every item, whatever its argument.
 */
package tech.brarerix.merchant.feature.services

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

/*
 * Supplies a content-type function that reports null for any item.
 */
package tech.brarerix.merchant.feature.services

internal object ContentTypeDefault : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}

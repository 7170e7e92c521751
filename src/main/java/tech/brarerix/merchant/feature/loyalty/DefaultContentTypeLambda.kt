/*
 * Content-type function that returns null for every item passed in.
 */
package tech.brarerix.merchant.feature.loyalty

object DefaultContentTypeLambda : Function1<Any, Nothing?> {
    override fun invoke(p1: Any): Nothing? {
        return null
    }
}

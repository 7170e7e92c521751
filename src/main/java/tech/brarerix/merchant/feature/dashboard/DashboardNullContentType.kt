/*
 * A content-type selector that ignores its argument and always returns null.
 */
package tech.brarerix.merchant.feature.dashboard

internal object DashboardNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}

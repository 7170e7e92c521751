/*
 * Binds orderId to onOpenDining, giving a no-argument handler that passes the id on.
 */
package tech.brarerix.merchant.feature.walkin

internal class OpenDiningAction(
    private val onOpenDining: (Int?) -> Unit,
    private val orderId: Int?,
) : () -> Unit {
    override fun invoke() {
        onOpenDining(orderId)
    }
}

/*
 * Binds one order to the open-order callback, giving a no-argument click handler that passes that
 * order's id.
 */
package tech.brarerix.merchant.feature.dashboard

import tech.brarerix.merchant.core.models.OrderSummary

/** Opens the given order. */
internal class DashboardOrderClick(private val onOpenOrder: (Int) -> Unit, private val order: OrderSummary) : () -> Unit {
    override fun invoke() {
        onOpenOrder(order.id)
    }
}

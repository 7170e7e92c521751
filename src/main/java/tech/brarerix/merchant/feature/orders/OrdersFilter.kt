/*
 * Defines the order-list filter choices, each paired with the Android string resource used as its
 * label.
 */
package tech.brarerix.merchant.feature.orders

import androidx.annotation.StringRes
import tech.brarerix.merchant.R

enum class OrdersFilter(@StringRes val labelRes: Int) {
    All(R.string.orders_filter_all),
    /**
     * Pending takes its label from the kpi_pending string rather than an orders_filter string.
     */
    Pending(R.string.kpi_pending),
    Refund(R.string.orders_filter_refund),
    Reschedule(R.string.orders_filter_reschedule),
    BalanceDue(R.string.orders_filter_balance),
}

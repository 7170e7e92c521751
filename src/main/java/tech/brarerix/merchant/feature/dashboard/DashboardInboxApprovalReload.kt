/*
 * Suspend callback that reloads the inbox orders by handing its captured loading, error and list
 * states to reloadOrders.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class DashboardInboxApprovalReload(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val api: MerchantConsoleApi,
    private val focusOrderId: Int?,
    private val orders: MutableState<List<OrderSummary>>,
) : suspend () -> Unit {
    /**
     * focusOrderId is fixed when the instance is built, so a different id needs a new instance.
     */
    override suspend operator fun invoke() = reloadOrders(loading, error, api, focusOrderId, orders)
}

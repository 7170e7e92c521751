/*
 * Lowers one cart line for a menu item by one on the server when invoked. The line is chosen from
 * the payload passed at construction. The patch then runs in a launched coroutine through
 * mutateOrderDining, which receives the submitting flag, payload state and snackbar.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.DiningOrderMenuItem
import tech.brarerix.merchant.core.models.DiningPayload
import tech.brarerix.merchant.core.models.OrderDiningLinePatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class DiningLineDecrementAction(
    private val payload: DiningPayload,
    private val scope: CoroutineScope,
    private val item: DiningOrderMenuItem,
    private val api: MerchantConsoleApi,
    private val orderId: Int,
    private val submitting: MutableState<Boolean>,
    private val payloadState: MutableState<DiningPayload?>,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // Takes the last non-void line for this item, so with two such lines the later one
        // changes. With none, nothing is launched.
        val line = payload
            .allCartLines.lastOrNull { it.menuItemId == item.id && it.status != "void" } ?: return
        scope.launch {
            mutateOrderDining(
                submitting,
                payloadState,
                snackbar
            ) {
                // A line at qty 3 is patched to 2, while a line at qty 1 is voided instead of
                // reaching 0.
                if (line.qty <= 1) {
                    api.patchOrderDiningLine(orderId, line.id, OrderDiningLinePatchBody(action = "void"))
                } else {
                    api.patchOrderDiningLine(orderId, line.id, OrderDiningLinePatchBody(qty = line.qty - 1))
                }
            }
        }
    }
}

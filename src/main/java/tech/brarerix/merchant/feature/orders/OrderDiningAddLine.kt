/*
 * Posts an "add_line" dining action that adds one menu item to one order and returns the updated
 * dining payload from the server. It takes the quantity, modifier choices and guest from picker
 * state.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.DiningOrderMenuItem
import tech.brarerix.merchant.core.models.DiningPayload
import tech.brarerix.merchant.core.models.OrderDiningActionBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class OrderDiningAddLine(
    private val api: MerchantConsoleApi,
    private val orderId: Int,
    private val item: DiningOrderMenuItem,
    private val pickerQtyState: MutableIntState,
    private val pickerModifiersState: MutableState<Map<Int, Int>>,
    private val selectedGuestIdState: MutableState<Int?>,
) {
    /**
     * Each state is read at call time, not when the object is built, so picker edits made up to
     * the call are sent. Only the modifier map's values reach the request and its keys are
     * dropped. A null guest id is passed through unchanged.
     */
    suspend operator fun invoke(): DiningPayload =
        api.postOrderDining(
            orderId,
            OrderDiningActionBody(
                action = "add_line",
                menuItemId = item.id,
                qty = pickerQtyState.intValue,
                // Only modifiers with a positive value are sent; none at all means null.
                modifierOptionIds = pickerModifiersState.value.values.filter { it > 0 }.toList().ifEmpty { null },
                tableGuestId = selectedGuestIdState.value,
            ),
        )
}

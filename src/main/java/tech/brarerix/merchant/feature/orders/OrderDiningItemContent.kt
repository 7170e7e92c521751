/*
 * Renders one row of a lazy dining menu list. It looks up the item by index, derives that item's
 * cart quantity and whether adding is allowed, then hands the row a pick callback and a quick-add
 * callback. Both callbacks receive the same submitting flag, payload state and snackbar, so a
 * result from either lands in state the whole list reads.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.DiningOrderMenu
import tech.brarerix.merchant.core.models.DiningOrderMenuCombo
import tech.brarerix.merchant.core.models.DiningOrderMenuItem
import tech.brarerix.merchant.core.models.DiningPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class OrderDiningItemContent(
    private val items: List<DiningOrderMenuItem>,
    private val payload: DiningPayload,
    private val canWrite: Boolean,
    private val menu: DiningOrderMenu,
    private val coroutineScope: CoroutineScope,
    private val orderId: Int,
    private val api: MerchantConsoleApi,
    private val submittingState: MutableState<Boolean>,
    private val pickerItemState: MutableState<DiningOrderMenuItem?>,
    private val pickerComboState: MutableState<DiningOrderMenuCombo?>,
    private val pickerQtyState: MutableIntState,
    private val pickerModifiersState: MutableState<Map<Int, Int>>,
    private val payloadState: MutableState<DiningPayload?>,
    private val snackbar: SnackbarHostState,
    private val selectedGuestIdState: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall inside items, or the lookup throws.
        val item = items[index]
        val qty = cartQty(item.id, payload)
        val submitting = submittingState.value
        // Adding needs write permission, a payload not marked read-only, and no request in flight.
        // Because every row reads the same submitting state, one pending request disables all
        // rows.
        val canAdd = canWrite && !payload.isReadOnly && !submitting
        // The remember keys list only plain values. The state holders and snackbar are passed
        // without keys, so the callback is rebuilt only when item, menu, scope, payload, order or
        // api changes. Each new payload written back therefore yields fresh callbacks.
        val onPick = remember(item, menu, coroutineScope, payload, orderId, api) {
            orderDiningPickAction(
                item,
                menu,
                coroutineScope,
                pickerItemState,
                pickerComboState,
                pickerQtyState,
                pickerModifiersState,
                payload,
                orderId,
                api,
                submittingState,
                payloadState,
                snackbar,
                selectedGuestIdState,
            )
        }
        // This callback gets no picker or guest state, only what it needs to post a request and
        // report the result.
        val onQuickAdd = remember(payload, item, coroutineScope, api, orderId) {
            orderDiningQuickAddAction(
                payload,
                coroutineScope,
                item,
                api,
                orderId,
                submittingState,
                payloadState,
                snackbar,
            )
        }
        DiningItemRow(
            item = item,
            qty = qty,
            canAdd = canAdd,
            onPick = onPick,
            onQuickAdd = onQuickAdd,
        )
    }
}

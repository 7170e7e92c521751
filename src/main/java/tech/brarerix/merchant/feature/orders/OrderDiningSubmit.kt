/*
 * Adds the picked item to the order and then clears the picker. It first checks the dining session
 * through ensureSession, then runs the add-line request through the shared mutate wrapper.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.DiningOrderMenuItem
import tech.brarerix.merchant.core.models.DiningPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class OrderDiningSubmit(
    private val orderId: Int,
    private val api: MerchantConsoleApi,
    private val payloadState: MutableState<DiningPayload?>,
    private val submittingState: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
    private val item: DiningOrderMenuItem,
    private val pickerQtyState: MutableIntState,
    private val pickerModifiersState: MutableState<Map<Int, Int>>,
    private val selectedGuestIdState: MutableState<Int?>,
    private val pickerItemState: MutableState<DiningOrderMenuItem?>,
) {
    suspend operator fun invoke() {
        // With no payload loaded, nothing is sent and the picker stays open.
        val p = payloadState.value ?: return
        val mutate = OrderDiningMutateRef(submittingState, payloadState, snackbar)
        val addLine = OrderDiningAddLine(
            api,
            orderId,
            item,
            pickerQtyState,
            pickerModifiersState,
            selectedGuestIdState,
        )
        // ensureSession gets the same mutate wrapper, so anything it runs through that wrapper
        // uses the same submitting and payload handling. A false result stops before the line is
        // added.
        val sessionOk = ensureSession(p, orderId, api, mutate::invoke)
        if (!sessionOk) return
        mutate {
            addLine()
        }
        // This is reached only after mutate returns. An early return above, or an exception from
        // mutate, leaves the picker item set.
        pickerItemState.value = null
    }
}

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
    private val payloadDelegate: MutableState<DiningPayload?>,
    private val submittingDelegate: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
    private val item: DiningOrderMenuItem,
    private val pickerQtyDelegate: MutableIntState,
    private val pickerModifiersDelegate: MutableState<Map<Int, Int>>,
    private val selectedGuestIdDelegate: MutableState<Int?>,
    private val pickerItemDelegate: MutableState<DiningOrderMenuItem?>,
) {
    suspend operator fun invoke() {
        // With no payload loaded this returns at once and the picker stays open.
        val p = payloadDelegate.value ?: return
        val mutate = OrderDiningMutateRef(submittingDelegate, payloadDelegate, snackbar)
        val addLine = OrderDiningAddLine(
            api,
            orderId,
            item,
            pickerQtyDelegate,
            pickerModifiersDelegate,
            selectedGuestIdDelegate,
        )
        // The session check uses the same mutate wrapper. If it fails, no line is added and the
        // picker stays open.
        val sessionOk = ensureSession(p, orderId, api, mutate::invoke)
        if (!sessionOk) return
        mutate {
            addLine()
        }
        // The picker closes only after mutate returns normally.
        pickerItemDelegate.value = null
    }
}

/*
 * Binds mutateOrderDining to one screen's submitting flag, payload state and snackbar. Callers
 * then pass only the suspend block that produces the next payload.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.DiningPayload

internal class OrderDiningMutateRef(
    private val submittingState: MutableState<Boolean>,
    private val payloadState: MutableState<DiningPayload?>,
    private val snackbar: SnackbarHostState,
) {
    suspend operator fun invoke(block: suspend () -> DiningPayload) {
        mutateOrderDining(submittingState, payloadState, snackbar, block)
    }
}

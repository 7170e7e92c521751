/*
 * Builds the pointer-input block for one list row by wiring start, move, end and cancel handlers
 * into Compose's long-press drag detector. All four handlers share the same draggingIndex and
 * dragOffsetY state. The start handler marks this row, the move handler reads and updates that
 * state, and the end and cancel handlers reset it. Only the move handler gets the list, API and
 * status states, because reordering happens while the finger moves.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class DragGestureLoop(
    private val index: Int,
    private val draggingIndex: MutableIntState,
    private val dragOffsetY: MutableFloatState,
    private val rowHeightPx: Float,
    private val items: MutableState<List<TrafficPlacement>>,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val toast: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val products: MutableState<List<TrafficProduct>>,
    private val services: MutableState<List<MerchantServiceItem>>,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerInputScope: PointerInputScope) {
        // The call suspends and keeps handling gestures until the pointer-input coroutine is
        // cancelled. A drag begins only after a long press, then onDrag fires for each movement,
        // and one call to onDragEnd or onDragCancel closes it.
        pointerInputScope.detectDragGesturesAfterLongPress(
            onDragStart = DragStartHandler(index, draggingIndex, dragOffsetY),
            onDragEnd = DragEndHandler(draggingIndex, dragOffsetY),
            onDragCancel = DragCancelHandler(draggingIndex, dragOffsetY),
            onDrag = DragMoveHandler(
                rowHeightPx = rowHeightPx,
                dragOffsetY = dragOffsetY,
                draggingIndex = draggingIndex,
                items = items,
                scope = scope,
                api = api,
                toast = toast,
                loading = loading,
                error = error,
                products = products,
                services = services,
            ),
        )
    }
}

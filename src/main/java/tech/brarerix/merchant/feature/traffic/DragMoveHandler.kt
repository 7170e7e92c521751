/*
 * Applies each drag movement. It adds the vertical delta to the shared offset, and once the offset
 * reaches a neighbouring slot it reorders the list through move and moves the dragged index along
 * with it.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import kotlin.math.roundToInt

internal class DragMoveHandler(
    private val rowHeightPx: Float,
    private val dragOffsetY: MutableFloatState,
    private val draggingIndex: MutableIntState,
    private val items: MutableState<List<TrafficPlacement>>,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val toast: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val products: MutableState<List<TrafficProduct>>,
    private val services: MutableState<List<MerchantServiceItem>>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        // Consuming the change marks it as handled, so other pointer handlers see this movement as
        // already used.
        change.consume()
        setDragOffsetY(dragOffsetY, getDragOffsetY(dragOffsetY) + offset.y)
        val currentIndex = getDraggingIndex(draggingIndex)
        // A negative index means no row is marked as dragged, so the offset still accumulates but
        // nothing is reordered.
        if (currentIndex < 0) {
            return
        }
        // The row moves once the drag covers more than half a row; the offset is then kept relative to its new slot
        val targetIndex = currentIndex + (getDragOffsetY(dragOffsetY) / rowHeightPx).roundToInt()
        // Worked case: rowHeightPx 100, current index 2 and offset 130 give 1.3, which rounds to 1
        // for a target of 3. coerceIn holds a fast drag past either end at the first or last row.
        val nextIndex = targetIndex.coerceIn(0, getItems(items).lastIndex)
        if (nextIndex != currentIndex) {
            move(
                items = items,
                scope = scope,
                api = api,
                toast = toast,
                loading = loading,
                error = error,
                products = products,
                services = services,
                fromIndex = currentIndex,
                toIndex = nextIndex,
            )
            setDraggingIndex(draggingIndex, nextIndex)
            // Subtracting the rows jumped times rowHeightPx turns 130 into 30 in the case above,
            // so the row stays under the finger at slot 3.
            setDragOffsetY(dragOffsetY, getDragOffsetY(dragOffsetY) - (nextIndex - currentIndex) * rowHeightPx)
        }
    }
}

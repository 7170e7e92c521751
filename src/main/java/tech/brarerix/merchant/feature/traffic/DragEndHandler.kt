/*
 * Runs when a drag ends normally and clears the shared drag state; DragMoveHandler has already
 * applied each reorder through move during the drag.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState

internal class DragEndHandler(
    private val draggingIndex: MutableIntState,
    private val dragOffsetY: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        setDraggingIndex(draggingIndex, -1)
        setDragOffsetY(dragOffsetY, 0f)
    }
}

/*
 * Runs when a drag is cancelled: it sets the index to -1, a value below zero on which
 * DragMoveHandler reorders nothing, and zeroes the offset.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState

internal class DragCancelHandler(
    private val draggingIndex: MutableIntState,
    private val dragOffsetY: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        setDraggingIndex(draggingIndex, -1)
        setDragOffsetY(dragOffsetY, 0f)
    }
}

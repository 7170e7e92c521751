/*
 * Runs when a long press starts a drag. It records this row's index as the dragged one and zeroes
 * the offset, so later moves accumulate from the press point.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset

internal class DragStartHandler(
    private val index: Int,
    private val draggingIndex: MutableIntState,
    private val dragOffsetY: MutableFloatState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        setDraggingIndex(draggingIndex, index)
        setDragOffsetY(dragOffsetY, 0f)
    }
}

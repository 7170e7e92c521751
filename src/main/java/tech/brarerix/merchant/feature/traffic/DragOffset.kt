package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

// Moves the card vertically by the current drag distance while it is dragged.
internal fun DragOffset(isDragging: Boolean, dragOffsetYState: MutableFloatState): Density.() -> IntOffset = {
    IntOffset(
        0,
        if (isDragging) {
            // Rounded to whole pixels, e.g. 12.6f becomes 13. The x offset is always 0.
            dragOffsetYState.floatValue.roundToInt()
        } else {
            // A card that is not dragged stays in place whatever the stored offset holds.
            0
        },
    )
}

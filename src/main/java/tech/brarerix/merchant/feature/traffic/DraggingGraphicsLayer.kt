package tech.brarerix.merchant.feature.traffic

import androidx.compose.ui.graphics.GraphicsLayerScope

// Lifts the card with a shadow and slight transparency while it is dragged.
internal fun DraggingGraphicsLayer(isDragging: Boolean): GraphicsLayerScope.() -> Unit = {
    if (isDragging) {
        // These values are set only while dragging; otherwise this block sets nothing.
        this.shadowElevation = 8f
        this.alpha = 0.96f
    }
}

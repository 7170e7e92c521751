/*
 * Composable label, invoked as an operator inside a Row, that shows the given stage's label.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import tech.brarerix.merchant.core.models.EventRunStage

internal class EventRunStageLabel(private val stage: EventRunStage) {
    @Composable
    operator fun RowScope.invoke() {
        // The text is capped at one line, so a long stage label cannot add height to the row.
        Text(
            stage.label,
            maxLines = 1,
        )
    }
}

/*
 * Composable label, invoked as an operator inside a Row, that shows a fixed prefix followed by the
 * label of the next event-run stage.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import tech.brarerix.merchant.core.models.EventRunStage

internal class EventRunNextStageLabel(private val next: EventRunStage) {
    @Composable
    operator fun RowScope.invoke() {
        Text("推进到：${next.label}")
    }
}

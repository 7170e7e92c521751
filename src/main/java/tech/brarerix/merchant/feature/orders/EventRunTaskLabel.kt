/*
 * Composable label for an event-run task's action, invoked inside a Row; its text is picked from
 * the task's status.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import tech.brarerix.merchant.core.models.EventRunTaskItem

internal class EventRunTaskLabel(private val task: EventRunTaskItem) {
    @Composable
    operator fun RowScope.invoke() {
        // isDone is checked before isSkipped, so a task flagged as both shows the done text; only
        // a task that is neither gets the mark-complete prompt.
        Text(if (task.isDone) "已完成" else if (task.isSkipped) "已跳过" else "标记完成")
    }
}

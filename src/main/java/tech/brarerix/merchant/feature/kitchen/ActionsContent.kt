/*
 * Shows a button only when the user can write and the selected tab is Ingredients. Clicking it
 * sets the shared showCreateState flag to true, and the owner of that state decides what to open.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ActionsContent(
    private val canWrite: Boolean,
    private val tabState: MutableState<InventoryTab>,
    private val showCreateState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Creating is only offered on the ingredients tab
        if (canWrite && tabState.value == InventoryTab.Ingredients) {
            // remember keeps one click lambda across recompositions, so the button does not get a
            // new lambda each time it is drawn.
            val onCreate: () -> Unit = remember { { showCreateState.value = true } }
            TextButton(onClick = onCreate) {
                Text("新增")
            }
        }
    }
}

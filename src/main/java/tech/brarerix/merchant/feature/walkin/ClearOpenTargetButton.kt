/*
 * A text button labelled for cancelling; clicking it sets the shared openTarget state to null, and
 * composables reading that state recompose.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.PosTableItem

internal class ClearOpenTargetButton(private val openTarget: MutableState<PosTableItem?>) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        TextButton(onClick = { openTarget.value = null }) {
            Text("取消")
        }
    }
}

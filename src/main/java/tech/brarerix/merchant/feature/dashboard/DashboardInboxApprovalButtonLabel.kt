/*
 * Supplies the content of an approval button inside a Row. It reads the shared submitting flag, so
 * the label switches to progress text while a submit runs.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.feature.orders.OrderActionKind

internal class DashboardInboxApprovalButtonLabel(
    private val action: OrderActionKind,
    private val submitting: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            text = if (submitting.value) "提交中…" else action.title,
        )
    }
}

/*
 * When invoked, marks its table as the open target by writing it into openTargetState, which
 * replaces any earlier target.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.PosTableItem

internal class OpenTableAction(
    private val table: PosTableItem,
    private val openTargetState: MutableState<PosTableItem?>,
) : () -> Unit {
    override fun invoke() {
        openTargetState.value = table
    }
}

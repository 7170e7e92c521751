/*
 * Wraps one combo as a click callback; invoking it stores that combo in the shared editing state,
 * replacing any earlier selection.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.MenuComboRecord

/** 选中组合进行编辑 */
internal class SelectMenuComboAction(
    private val combo: MenuComboRecord,
    private val editingCombo: MutableState<MenuComboRecord?>,
) : () -> Unit {
    override fun invoke() {
        editingCombo.value = combo
    }
}

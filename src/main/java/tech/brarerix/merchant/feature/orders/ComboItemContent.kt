/*
 * Shows the combo at one index of a mixed list as a DiningComboRow, with an enabled flag and a
 * picker action. The flag combines write permission, the payload's read-only state and the shared
 * submitting flag. The action is remembered per combo and is given the picker state holders.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import tech.brarerix.merchant.core.models.DiningOrderMenuCombo
import tech.brarerix.merchant.core.models.DiningOrderMenuItem
import tech.brarerix.merchant.core.models.DiningPayload

@Composable
internal fun LazyItemScope.ComboItemContent(
    items: List<Any?>,
    index: Int,
    canWrite: Boolean,
    payload: DiningPayload,
    submitting: MutableState<Boolean>,
    pickerCombo: MutableState<DiningOrderMenuCombo?>,
    pickerItem: MutableState<DiningOrderMenuItem?>,
    pickerQty: MutableIntState,
    pickerModifiers: MutableState<Map<Int, Int>>,
) {
    val enabled = canWrite && !payload.isReadOnly && !submitting.value // disabled while a write is in flight
    // Precondition: the item at index must be a DiningOrderMenuCombo, or this cast throws.
    val combo = items[index] as DiningOrderMenuCombo
    DiningComboRow(
        combo,
        enabled,
        remember(combo) {
            OrderDiningComboPickerAction(
                combo,
                pickerCombo,
                pickerItem,
                pickerQty,
                pickerModifiers,
            )
        },
    )
}

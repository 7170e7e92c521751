/*
 * Draws the DineIn filter chip for a lazy list; it shows as selected while the shared tab state
 * holds DineIn.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.MenuScreenDineInChip(tab: MutableState<MenuTab>) {
    FilterChip(
        selected = tab.value == MenuTab.DineIn,
        onClick = { tab.value = MenuTab.DineIn },
        label = { Text("堂食套餐") },
    )
}

/*
 * Draws the Items filter chip for a lazy list; it shows as selected while the shared tab state
 * holds Items.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.MenuScreenItemsChip(tab: MutableState<MenuTab>) {
    FilterChip(
        selected = tab.value == MenuTab.Items,
        onClick = { tab.value = MenuTab.Items },
        label = { Text("单品") },
    )
}

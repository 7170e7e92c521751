/*
 * Draws the Banquet filter chip for a lazy list; it shows as selected while the shared tab state
 * holds Banquet.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.MenuScreenBanquetChip(tab: MutableState<MenuTab>) {
    FilterChip(
        selected = tab.value == MenuTab.Banquet,
        onClick = { tab.value = MenuTab.Banquet },
        label = { Text("宴会") },
    )
}

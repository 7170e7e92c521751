/*
 * Fills the menu app bar's action row. Write access gates every button except refresh. With it,
 * the row shows a categories button, a dish library button and a selection toggle on the Items tab
 * only, and an add button whose target depends on the current tab. Buttons act only by setting
 * caller-owned MutableState values, while refresh hands the loading, error and catalog holders to
 * reload.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Rule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@Composable
internal fun RowScope.MenuScreenTopBarActions(
    canWrite: Boolean,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    showCategories: MutableState<Boolean>,
    tab: MutableState<MenuTab>,
    showDishLibrary: MutableState<Boolean>,
    selectingItems: MutableState<Boolean>,
    selectedItemIds: MutableState<Set<Int>>,
    showBatchSchemes: MutableState<Boolean>,
    creating: MutableState<Boolean>,
    creatingCombo: MutableState<Boolean>,
    creatingModifier: MutableState<Boolean>,
    creatingTemplate: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    catalog: MutableState<MenuCatalogPayload?>,
) {
    // Without write access, only the refresh button is shown.
    if (canWrite) {
        IconButton(onClick = { showCategories.value = true }) { MenuScreenCategoryIcon() }
        // The dish library and item selection apply only to single items, so they appear only on
        // the Items tab.
        if (tab.value == MenuTab.Items) {
            TextButton(onClick = { showDishLibrary.value = true }) { MenuScreenDishLibraryText() }
            // Enters selection mode; while selecting, leaves it when nothing is selected
            // or opens the batch schemes for the selected items.
            IconButton(
                onClick = {
                    if (selectingItems.value) {
                        if (selectedItemIds.value.isEmpty()) selectingItems.value = false
                        else showBatchSchemes.value = true
                    } else {
                        selectingItems.value = true
                        // Clearing the set on entry means a new selection never starts with ids
                        // left over from an earlier one.
                        selectedItemIds.value = emptySet()
                    }
                },
            ) { MenuScreenSelectIcon(selectingItems = selectingItems, selectedItemIds = selectedItemIds) }
        }
        IconButton(
            onClick = {
                when (tab.value) {
                    MenuTab.Items -> creating.value = true
                    // Banquet and DineIn both create through the combo flag, while Modifiers and
                    // Templates each have their own flag.
                    MenuTab.Banquet, MenuTab.DineIn -> creatingCombo.value = true
                    MenuTab.Modifiers -> creatingModifier.value = true
                    MenuTab.Templates -> creatingTemplate.value = true
                }
            },
        ) { MenuScreenAddIcon(tab = tab) }
    }
    // The lambda is remembered per scope and api, so it is reused across recompositions. The state
    // holders it captures come from the composition that created it, and new holder instances
    // reach reload only after scope or api changes.
    val onReload = remember(scope, api) {
        { reload(scope, loading, error, api, catalog) }
    }
    TextButton(onClick = onReload) { MenuScreenReloadText() }
}

@Composable
private fun MenuScreenCategoryIcon() = Icon(Icons.Default.Category, null)

@Composable
private fun MenuScreenDishLibraryText() = Text(stringResource(R.string.menu_dish_library))

// While selecting with items picked, the button opens the batch schemes, so it shows that icon.
@Composable
private fun MenuScreenSelectIcon(selectingItems: MutableState<Boolean>, selectedItemIds: MutableState<Set<Int>>) =
    Icon(if (selectingItems.value && selectedItemIds.value.isNotEmpty()) Icons.Default.Rule else Icons.Default.Checklist, null)

@Composable
private fun MenuScreenAddIcon(tab: MutableState<MenuTab>) = Icon(Icons.Default.Add, "Add")

@Composable
private fun MenuScreenReloadText() = Text(stringResource(R.string.common_refresh))

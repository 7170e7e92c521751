/*
 * Builds the menu screen's app bar from a fixed title, a back icon from the channel settings
 * feature that calls onBack, and an actions row. Every state holder it receives is passed
 * unchanged to MenuScreenTopBarActions, so the bar keeps no state of its own. The caller owns
 * these MutableStates, and writes made by the actions reach it through them.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.channels.ChannelSettingsNavigationIcon

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MenuScreenTopBar(
    onBack: () -> Unit,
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
    // TopAppBar is experimental in Material 3, hence the opt-in on this function; its actions slot
    // runs in a RowScope, which is what allows the RowScope extension to be called inside it.
    TopAppBar(
        title = { Text("菜单管理") },
        navigationIcon = { ChannelSettingsNavigationIcon(onBack = onBack) },
        actions = {
            MenuScreenTopBarActions(
                canWrite = canWrite,
                scope = scope,
                api = api,
                showCategories = showCategories,
                tab = tab,
                showDishLibrary = showDishLibrary,
                selectingItems = selectingItems,
                selectedItemIds = selectedItemIds,
                showBatchSchemes = showBatchSchemes,
                creating = creating,
                creatingCombo = creatingCombo,
                creatingModifier = creatingModifier,
                creatingTemplate = creatingTemplate,
                loading = loading,
                error = error,
                catalog = catalog,
            )
        },
    )
}

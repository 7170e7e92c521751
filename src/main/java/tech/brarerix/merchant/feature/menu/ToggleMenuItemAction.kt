/*
 * Flips one menu item's active flag as a no-argument callback: invoking it launches a coroutine
 * that sends a patch, then reloads through the shared states on success or shows a snackbar on
 * failure.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuItemPatchBody
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class ToggleMenuItemAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val item: MenuItemRecord,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val catalog: MutableState<MenuCatalogPayload?>,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching {
                // The patch carries only the negated flag of the captured item, so an item with
                // isActive true is sent false.
                api.updateMenuItem(
                    item.id,
                    MenuItemPatchBody(
                        isActive = !item.isActive,
                    ),
                )
            }.onSuccess { reload(scope, loading, error, api, catalog) }
                .onFailure { snackbar.showSnackbar(it.message ?: "失败") }
        }
    }
}

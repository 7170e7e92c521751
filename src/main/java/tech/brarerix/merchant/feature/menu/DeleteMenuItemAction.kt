/*
 * Deletes one menu item as a no-argument callback for the UI. Invoking it launches a coroutine in
 * the given scope; success reloads the catalog through the shared loading, error and catalog
 * states, while failure only shows a snackbar.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class DeleteMenuItemAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val item: MenuItemRecord,
    private val snackbar: SnackbarHostState,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val catalog: MutableState<MenuCatalogPayload?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Any exception thrown by the delete call becomes a failure result, which shows its
            // message or the fallback text and skips the reload.
            runCatching { api.deleteMenuItem(item.id) }
                .onSuccess {
                    // showSnackbar suspends until the snackbar is dismissed, so it runs in its own
                    // coroutine and the reload below starts right away.
                    scope.launch { snackbar.showSnackbar("已删除") }
                    reload(scope, loading, error, api, catalog)
                }
                .onFailure { snackbar.showSnackbar(it.message ?: "删除失败") }
        }
    }
}

package tech.brarerix.merchant.feature.menu

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Suspends in the caller's coroutine instead of launching its own. As in DeleteMenuItemAction, the
 * success snackbar shows in its own coroutine, so the reload starts right away.
 */
internal suspend fun deleteMenuComboAndReload(
    api: MerchantConsoleApi,
    combo: MenuComboRecord,
    snackbar: SnackbarHostState,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    catalog: MutableState<MenuCatalogPayload?>,
) {
    runCatching { api.deleteMenuCombo(combo.id) }
        .onSuccess {
            scope.launch { snackbar.showSnackbar("已删除") }
            reload(scope, loading, error, api, catalog)
        }
        .onFailure { snackbar.showSnackbar(it.message ?: "删除失败") }
}

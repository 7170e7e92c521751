package tech.brarerix.merchant.feature.menu

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MenuCatalogPayload
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.models.MenuItemRecord
import tech.brarerix.merchant.core.models.MenuModifierGroupRecord
import tech.brarerix.merchant.core.models.MenuTemplateRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * These accessors only forward to value, so each write goes to the Compose state that was passed
 * in.
 */
private var MutableState<MenuCatalogPayload>.catalog: MenuCatalogPayload
    get() = value
    set(value) { this.value = value }

private var MutableState<MenuTab>.tab: MenuTab
    get() = value
    set(value) { this.value = value }

private var MutableState<Int?>.selectedId: Int?
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.error: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.loading: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<MenuItemRecord?>.editingItem: MenuItemRecord?
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.itemDialogOpen: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<MenuComboRecord?>.editingCombo: MenuComboRecord?
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.comboDialogOpen: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<MenuModifierGroupRecord?>.editingGroup: MenuModifierGroupRecord?
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.groupDialogOpen: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<MenuTemplateRecord?>.editingTemplate: MenuTemplateRecord?
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.templateDialogOpen: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.editorOpen: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.saving: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<Set<Int>>.selectedIds: Set<Int>
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.deleteConfirmOpen: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.refreshing: Boolean
    get() = value
    set(value) { this.value = value }

private fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    catalog: MutableState<MenuCatalogPayload>,
) {
    // reload returns at once, and callers see the result only through the state holders.
    scope.launch {
        loading.loading = true
        // Clearing the error before the request keeps a message from an earlier failure from
        // showing during or after this load.
        error.error = null
        // A failed request leaves the previous catalog in place, because the catalog is replaced
        // only on success.
        runCatching { api.menuCatalog() }
            .onSuccess { catalog.catalog = it }
            .onFailure { error.error = it.message ?: "加载失败" }
        // runCatching does not rethrow, so this runs after both success and failure.
        loading.loading = false
    }
}

// Closes the refresh state, then shows the message in a new coroutine.
private fun onSnackbarMessage(
    scope: CoroutineScope,
    refreshing: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    catalog: MutableState<MenuCatalogPayload>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    selectedId: MutableState<Int?>,
    msg: String,
) {
    // The reset happens before launch, so the refresh indicator stops without waiting for the
    // message to finish.
    refreshing.refreshing = false
    scope.launch {
        showMenuSnackbar(
            snackbarHostState = snackbarHostState,
            msg = msg,
            scope = scope,
            catalog = catalog,
            error = error,
            api = api,
            selectedId = selectedId,
        )
    }
}

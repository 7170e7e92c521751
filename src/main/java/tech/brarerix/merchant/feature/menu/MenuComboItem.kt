/*
 * Renders one row of a combo list. The index picks a record from items, and the row becomes a
 * MenuComboCard with edit and delete callbacks. Editing goes through the shared editingCombo
 * state. Deleting hands the scope, api and the shared snackbar, loading, error and catalog states
 * to deleteCombo.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MenuComboRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class MenuComboItem(
    private val items: List<MenuComboRecord>,
    private val canWrite: Boolean,
    private val coroutineScope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val editingCombo: MutableState<MenuComboRecord?>,
    private val snackbar: SnackbarHostState,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val catalog: MutableState<MenuCatalogResponse?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Remembered per item, so recompositions reuse the same lambda until the record changes.
        val onEdit = remember(item) { { editCombo(item, editingCombo) } }
        // Rebuilt only when the scope, api or item changes; snackbar and the three state holders
        // are taken from the composition that built it.
        val onDelete =
            remember(coroutineScope, api, item) {
                {
                    deleteCombo(
                        coroutineScope,
                        api,
                        item,
                        snackbar,
                        loading,
                        error,
                        catalog,
                    )
                }
            }
        // canWrite goes to the card alongside both callbacks.
        MenuComboCard(item, canWrite, onEdit, onDelete)
    }
}

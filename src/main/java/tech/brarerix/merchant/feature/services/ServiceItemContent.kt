/*
 * Renders one row of the service list as a card and holds the list, the write flag and the shared
 * states that row actions need. Content looks up the item by index and dims it when it is
 * inactive. The card is clickable only when canWrite is true, and a click runs an
 * EditServiceAction built from the item and the editing state. itemContent draws the card body
 * with the same scope, api and states.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

class ServiceItemContent(
    private val items: List<MerchantServiceItem>,
    private val canWrite: Boolean,
    private val editing: MutableState<MerchantServiceItem?>,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val status: MutableState<String?>,
    private val itemsState: MutableState<List<MerchantServiceItem>>,
    private val snackbar: SnackbarHostState,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        // Inactive services are shown dimmed
        val modifier = Modifier.fillMaxWidth().alpha(if (item.isActive) 1.0f else 0.65f)
        // remember keyed on the item keeps one action for each item and rebuilds it only when the
        // item value changes, so recompositions reuse the same click handler.
        val onEdit = remember(item) { EditServiceAction(item, editing) }
        Card(modifier = modifier.clickable(enabled = canWrite, onClick = onEdit)) {
            itemContent(item, canWrite, scope, api, loading, error, status, itemsState, snackbar)
        }
    }
}

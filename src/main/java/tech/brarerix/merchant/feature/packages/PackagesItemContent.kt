/*
 * Draws one entry of a lazy package list as a full-width card, reading the item by index and
 * passing every shared state straight on to PackageCardContent. The card is the edit entry point,
 * handing the item to editingState through PackagesScreenEditItemAction, while the row's own
 * buttons handle toggle and delete.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.clickable
import androidx.compose.ui.draw.alpha
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantPackageItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@Composable
internal fun LazyItemScope.PackagesItemContent(
    index: Int,
    items: List<MerchantPackageItem>,
    canWrite: Boolean,
    editingState: MutableState<MerchantPackageItem?>,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    statusState: MutableState<String?>,
    itemsState: MutableState<List<MerchantPackageItem>>,
    snackbarHostState: SnackbarHostState
) {
    // items[index] throws if index is out of range, so index must come from the same list the lazy
    // list was sized with.
    val item = items[index]
    // Inactive packages draw at 65% opacity; clicking is disabled without canWrite, and the
    // remembered handler is rebuilt only when item changes.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (item.isActive) 1f else 0.65f)
            .clickable(enabled = canWrite, onClick = remember(item) { PackagesScreenEditItemAction(item, editingState) })
    ) {
        PackageCardContent(
            item = item,
            canWrite = canWrite,
            scope = scope,
            api = api,
            loadingState = loadingState,
            errorState = errorState,
            statusState = statusState,
            itemsState = itemsState,
            snackbarHostState = snackbarHostState
        )
    }
}

/*
 * Renders one bookable resource as a card in a lazy list, picking the item by index and showing
 * its display name, active status and optional capacity. When canWrite is true, it adds edit and
 * delete buttons whose click handlers are built by editResourceAction and deleteResourceAction.
 * Those handlers receive the shared loading, error and resources states, so the actions can report
 * progress and change the list the screen shows.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import tech.brarerix.merchant.core.models.BookableResourceItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

class ResourceItemContent(
    private val items: List<BookableResourceItem>,
    private val canWrite: Boolean,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val resources: MutableState<List<BookableResourceItem>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Indexing throws IndexOutOfBoundsException when index falls outside items, so the caller
        // must size the list from this same items list.
        val item = items[index]
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Uses nameZh unless it is null or blank, and falls back to name otherwise; for
                // example, nameZh "" shows name.
                Text(item.nameZh?.ifBlank { item.name } ?: item.name, fontWeight = FontWeight.SemiBold)
                Text(if (item.isActive) "启用" else "已停用", style = MaterialTheme.typography.labelSmall)
                // The capacity line is left out entirely when capacity is null.
                item.capacity?.let { Text("容量 $it", style = MaterialTheme.typography.bodySmall) }
                if (canWrite) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // remember is keyed on scope, api and item, so the handler is rebuilt only
                        // when one of them changes. The loading, error and resources states are
                        // not keys, so a handler keeps the state objects it first captured.
                        OutlinedButton(onClick = remember(scope, api, item) {
                            editResourceAction(
                                scope = scope,
                                api = api,
                                item = item,
                                loading = loading,
                                error = error,
                                resources = resources,
                            )
                        }) { resourceEditLabel(item) }
                        OutlinedButton(onClick = remember(scope, api, item) {
                            deleteResourceAction(
                                scope = scope,
                                api = api,
                                item = item,
                                loading = loading,
                                error = error,
                                resources = resources,
                            )
                        }) { resourceDeleteLabel() }
                    }
                }
            }
        }
    }
}

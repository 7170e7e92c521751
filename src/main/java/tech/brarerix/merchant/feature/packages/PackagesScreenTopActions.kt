/*
 * Supplies the packages screen's top-bar actions. An add button appears only when canWrite is true
 * and sets creating to true. A Refresh button always appears and runs reload with the shared
 * loading, error, status and items holders.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantPackageItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@Suppress("FunctionName")
@Composable
private fun RowScope.PackagesScreenTopActions(
    canWrite: Boolean,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    creating: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    status: MutableState<String?>,
    items: MutableState<List<MerchantPackageItem>>,
) {
    if (canWrite) {
        IconButton(onClick = { creating.value = true }) {
            Icon(Icons.Default.Add, contentDescription = "New package")
        }
    }
    // The handler is remembered and keyed on scope and api, so recompositions reuse one lambda
    // until either of them changes. It captures the state holders themselves, so reload sees their
    // values at click time.
    val onReload: () -> Unit = remember(scope, api) { { reload(scope, loading, error, api, status, items) } }
    TextButton(onClick = onReload) { Text("Refresh") }
}

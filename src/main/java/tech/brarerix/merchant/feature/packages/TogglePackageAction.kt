/*
 * Flips one package's active flag on the server when invoked as a callback. On success it passes
 * the shared states to reload; on failure it shows the error in a snackbar.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.PackageUpdateBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class TogglePackageAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val item: tech.brarerix.merchant.core.models.MerchantPackageItem,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val status: MutableState<String?>,
    private val items: MutableState<List<tech.brarerix.merchant.core.models.MerchantPackageItem>>,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The new value is the negation of the item captured at construction, so an item with
            // isActive true sends isActive = false.
            runCatching { api.updatePackage(item.id, PackageUpdateBody(isActive = !item.isActive)) }
                .onSuccess { reload(scope, loading, error, api, status, items) }
                .onFailure { snackbar.showSnackbar(it.message ?: "失败") }
        }
    }
}

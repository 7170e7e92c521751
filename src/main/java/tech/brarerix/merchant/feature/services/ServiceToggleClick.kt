/*
 * Acts as a click handler that launches a coroutine in the given scope and sends the inverse of
 * the item's active flag to the API. On success it passes the shared loading, error, status and
 * items states to reload. On failure it shows the error in the snackbar, using fixed text when the
 * message is null.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.ServiceUpdateBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// Flips the service's active flag; reloads the list on success, shows the error otherwise.
internal class ServiceToggleClick(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val item: MerchantServiceItem,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val statusState: MutableState<String?>,
    private val itemsState: MutableState<List<MerchantServiceItem>>,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching {
                // The new value comes from the item captured at construction. A handler built
                // before a reload therefore flips the flag it saw then.
                api.updateService(
                    item.id,
                    ServiceUpdateBody(isActive = !item.isActive),
                )
            }.onSuccess {
                // Reload runs outside runCatching, so anything it throws is not turned into a
                // snackbar here.
                reload(scope, loadingState, errorState, api, statusState, itemsState)
            }.onFailure { snackbar.showSnackbar(it.message ?: "失败") }
        }
    }
}

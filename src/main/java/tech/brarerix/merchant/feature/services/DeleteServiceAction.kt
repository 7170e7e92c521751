/*
 * A no-argument callback that, when invoked, launches a coroutine in the given scope to delete one
 * service by its id. On success it shows a snackbar and then calls reload with the shared loading,
 * error, status and item states; on failure it shows only a message.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

class DeleteServiceAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val item: MerchantServiceItem,
    private val snackbar: SnackbarHostState,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val status: MutableState<String?>,
    private val itemsState: MutableState<List<MerchantServiceItem>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching { api.deleteService(item.id) }
                .onSuccess {
                    snackbar.showSnackbar("已删除")
                    // showSnackbar suspends until the snackbar is dismissed, so the reload starts
                    // only after that.
                    reload(scope, loading, error, api, status, itemsState)
                }
                .onFailure { snackbar.showSnackbar(it.message ?: "删除失败") }
        }
    }
}

/*
 * Deletes one package in a coroutine when invoked as a callback. It then shows a snackbar with the
 * outcome, and on success passes the shared loading, error, status and items states to reload.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class DeletePackageAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val item: tech.brarerix.merchant.core.models.MerchantPackageItem,
    private val snackbar: SnackbarHostState,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val status: MutableState<String?>,
    private val items: MutableState<List<tech.brarerix.merchant.core.models.MerchantPackageItem>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // runCatching routes any exception from deletePackage to onFailure, so the snackbar
            // shows its message, or a fallback text when the message is null.
            runCatching { api.deletePackage(item.id) }
                .onSuccess {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so
                    // reload runs only after that.
                    snackbar.showSnackbar("已删除")
                    reload(scope, loading, error, api, status, items)
                }
                .onFailure { snackbar.showSnackbar(it.message ?: "删除失败") }
        }
    }
}

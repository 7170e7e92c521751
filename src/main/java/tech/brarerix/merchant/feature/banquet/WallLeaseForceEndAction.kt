/*
 * Click action that force-ends one wall lease on the server, then shows a toast and reloads the
 * lease list. A failed call only shows a toast and leaves the list as it is.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MerchantWallLease
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class WallLeaseForceEndAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val lease: MerchantWallLease,
    private val toast: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val items: MutableState<List<MerchantWallLease>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The call runs in a coroutine launched on the given scope. runCatching turns a thrown
            // exception into the failure branch, whose toast uses its message or a fixed fallback.
            runCatching { api.forceEndWallLease(lease.id, "商户强制结束") }
                .onSuccess {
                    wallLeaseToast(toast, "已结束租屏")
                    // The reload runs only after success and refreshes the items through the
                    // shared loading and error states.
                    wallLeaseReload(scope = scope, loading = loading, error = error, api = api, items = items)
                }
                .onFailure { wallLeaseToast(toast, it.message ?: "操作失败") }
        }
    }
}

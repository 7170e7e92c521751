/*
 * Builds a click handler that revokes one host binding and reports the outcome through the toast
 * state. After a successful revoke, it reruns the shared host-partner reload.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MerchantHostBinding
import tech.brarerix.merchant.core.models.MerchantHostOrder
import tech.brarerix.merchant.core.models.MerchantHostSummary
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal fun revokeBindingAction(scope: CoroutineScope,
                                api: MerchantConsoleApi,
                                binding: MerchantHostBinding,
                                toast: MutableState<String?>,
                                loading: MutableState<Boolean>,
                                error: MutableState<String?>,
                                bindings: MutableState<List<MerchantHostBinding>>,
                                orders: MutableState<List<MerchantHostOrder>>,
                                tab: MutableState<Int>,
                                search: MutableState<String>,
                                catalog: MutableState<List<MerchantHostSummary>>): () -> Unit {
    // Calling this function sends nothing by itself. Each call of the returned lambda launches its
    // own coroutine and revoke request.
    return {
        scope.launch {
            runCatching { api.revokeHostBinding(binding.id) }.onSuccess {
                toast.value = "\u5df2\u89e3\u9664\u7ed1\u5b9a"
                // This runs only when revokeHostBinding returned without throwing. It reuses the
                // state holders passed in, so the screen refreshes through them.
                scope.reloadHostPartner(api, loading, error, bindings, orders, tab, search, catalog)
            }.onFailure {
                // A failure whose message is null falls back to a fixed text.
                toast.value = it.message ?: "\u64cd\u4f5c\u5931\u8d25"
            }
        }
    }
}

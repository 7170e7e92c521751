/*
 * Pays for a traffic placement from a plain callback. A coroutine on the given scope submits a
 * draft first and requests a native payment. It then calls reload and routes the result to
 * pendingPay or the toast.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Implements () -> Unit so an instance can serve directly as a click handler.
 */
internal class PayPlacementAction(
    private val scope: CoroutineScope,
    private val placement: TrafficPlacement,
    private val api: MerchantConsoleApi,
    private val loading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val items: MutableState<List<TrafficPlacement>>,
    private val products: MutableState<List<TrafficProduct>>,
    private val services: MutableState<List<MerchantServiceItem>>,
    private val pendingPay: MutableState<TrafficPayResult?>,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            runCatching {
                // A draft placement is submitted first, then paid using the submitted placement's id.
                val latest = if (placement.status == "draft") api.submitTrafficPlacement(placement.id) else placement
                // An exception from either submit or pay goes to onFailure, so a failed submit
                // skips payment.
                api.payTrafficPlacement(latest.id, "native")
            }.onSuccess { result ->
                reload(scope, loading, errorMessage, api, items, products, services)
                // If either payment field is non-blank, the whole result goes to pendingPay; if
                // both are blank, the server message or the fallback text is toasted.
                when {
                    !result.codeUrl.isNullOrBlank() -> pendingPay.value = result
                    !result.qrImageDataUrl.isNullOrBlank() -> pendingPay.value = result
                    else -> toast.value = result.message ?: "支付参数异常"
                }
            }.onFailure { toast.value = it.message }
        }
    }
}

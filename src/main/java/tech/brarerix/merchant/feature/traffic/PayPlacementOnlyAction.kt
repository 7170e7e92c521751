/*
 * Pays a placement as given, with no draft submit and no reload. pay() suspends in the caller's
 * coroutine and writes a usable result to pendingPay and any other outcome to the toast.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class PayPlacementOnlyAction(
    private val api: MerchantConsoleApi,
    private val placement: TrafficPlacement,
    private val pendingPay: MutableState<TrafficPayResult?>,
    private val toast: MutableState<String?>,
) {
    suspend fun pay() {
        runCatching {
            api.payTrafficPlacement(placement.id, "native")
        }.onSuccess { result ->
            when {
                // A null or blank codeUrl falls through to the QR data URL check; if both are
                // blank, only a message is shown.
                !result.codeUrl.isNullOrBlank() -> pendingPay.value = result
                !result.qrImageDataUrl.isNullOrBlank() -> pendingPay.value = result
                else -> toast.value = result.message ?: "支付参数异常"
            }
        }.onFailure { toast.value = it.message }
    }
}

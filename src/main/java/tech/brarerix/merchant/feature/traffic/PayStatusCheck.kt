/*
 * Checks whether a pending traffic payment has arrived and updates the shared screen state. On
 * payment it clears the pending pay, shows a success toast and reloads the lists; otherwise it
 * shows a not-yet-received toast or the error.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class PayStatusCheck(
  private val pay: TrafficPayResult,
  private val api: MerchantConsoleApi,
  private val pendingPay: MutableState<TrafficPayResult?>,
  private val toast: MutableState<String?>,
  private val scope: CoroutineScope,
  private val loading: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val items: MutableState<List<TrafficPlacement>>,
  private val products: MutableState<List<TrafficProduct>>,
  private val services: MutableState<List<MerchantServiceItem>>,
) {
  internal suspend fun run() {
    // A missing order number is sent as an empty string rather than stopping the check.
    val orderNo = pay.orderNo ?: ""
    // With no placementId, the function returns without a request or any toast.
    val placementId = pay.placementId ?: return
    runCatching { api.trafficPlacementPaymentStatus(placementId, orderNo) }
      .onSuccess { status ->
        if (status.paid == true) {
          pendingPay.value = null
          toast.value = "支付成功"
          scope.reload(loading, error, api, items, products, services)
        } else {
          toast.value = "尚未到账，请稍后再试"
        }
      }
      .onFailure { toast.value = it.message }
  }
}

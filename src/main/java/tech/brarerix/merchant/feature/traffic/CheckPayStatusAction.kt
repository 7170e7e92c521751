/*
 * Wraps one pay-status check as a no-argument function object. It captures the scope, the pay
 * result, the API and every piece of screen state when it is built, so a click handler can trigger
 * the check without passing arguments.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class CheckPayStatusAction(
  private val scope: CoroutineScope,
  private val result: TrafficPayResult,
  private val api: MerchantConsoleApi,
  private val pendingPay: MutableState<TrafficPayResult?>,
  private val toast: MutableState<String?>,
  private val loading: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val items: MutableState<List<TrafficPlacement>>,
  private val products: MutableState<List<TrafficProduct>>,
  private val services: MutableState<List<MerchantServiceItem>>,
) : () -> Unit {
  /**
   * Each call forwards the captured values unchanged to checkPayStatus. Because the MutableState
   * objects are shared, any writes checkPayStatus makes to them are seen by every holder of the
   * same state.
   */
  override fun invoke() {
    checkPayStatus(scope, result, api, pendingPay, toast, loading, error, items, products, services)
  }
}

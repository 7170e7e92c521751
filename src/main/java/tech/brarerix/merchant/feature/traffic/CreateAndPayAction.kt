/*
 * Holds a product and the screen's shared state, and waits for the form values. Calling the object
 * with those values runs the create-and-pay flow for that product.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Its function type fixes the argument order as title, serviceId, slot, cover, link. Three of them
 * are String?, so swapping cover and link would still compile but send the values to the wrong
 * fields.
 */
internal class CreateAndPayAction(
  private val scope: CoroutineScope,
  private val api: MerchantConsoleApi,
  private val product: TrafficProduct,
  private val creating: MutableState<TrafficProduct?>,
  private val loading: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val items: MutableState<List<TrafficPlacement>>,
  private val products: MutableState<List<TrafficProduct>>,
  private val services: MutableState<List<MerchantServiceItem>>,
  private val pendingPay: MutableState<TrafficPayResult?>,
  private val toast: MutableState<String?>,
) : (String?, Int?, Int?, String?, String?) -> Unit {
  override fun invoke(
    title: String?,
    serviceId: Int?,
    slot: Int?,
    cover: String?,
    link: String?,
  ) {
    // Combines the values captured at construction with the five form values given at call time.
    createAndPay(
      scope,
      api,
      product,
      creating,
      loading,
      error,
      items,
      products,
      services,
      pendingPay,
      toast,
      title,
      serviceId,
      slot,
      cover,
      link,
    )
  }
}

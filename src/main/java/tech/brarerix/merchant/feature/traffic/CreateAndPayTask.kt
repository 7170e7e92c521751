/*
 * Creates a traffic placement for a product, submits it if the server returns it as a draft, and
 * requests a "native" payment for it. On success it closes the pending creation, reloads the lists
 * and either opens a payment prompt or shows a message. On failure it only sets a toast.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.TrafficPayResult
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficPlacementCreateBody
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/* ---------------- User: create placement + self-pay + QR ---------------- */

@Suppress("LongParameterList")
internal suspend fun CreateAndPayTask(
  api: MerchantConsoleApi,
  product: TrafficProduct,
  title: String?,
  serviceId: Int?,
  slot: Int?,
  cover: String?,
  link: String?,
  creating: MutableState<TrafficProduct?>,
  scope: CoroutineScope,
  loading: MutableState<Boolean>,
  error: MutableState<String?>,
  items: MutableState<List<TrafficPlacement>>,
  products: MutableState<List<TrafficProduct>>,
  services: MutableState<List<MerchantServiceItem>>,
  pendingPay: MutableState<TrafficPayResult?>,
  toast: MutableState<String?>,
) {
  // Any exception from the three API calls in this block lands in onFailure as a toast. In that
  // case creating keeps its product.
  runCatching {
      // Blank text is sent as null, so a title of "  " becomes titleZh = null.
      val body =
        TrafficPlacementCreateBody(
          productId = product.id,
          serviceId = serviceId,
          slot = slot,
          titleZh = title?.takeIf { it.isNotBlank() },
          coverImage = cover?.takeIf { it.isNotBlank() },
          linkUrl = link?.takeIf { it.isNotBlank() },
        )
      val created = api.createTrafficPlacement(body)
      // Only a placement whose status is exactly "draft" is submitted. Any other status goes
      // straight to payment.
      val submitted =
        if (created.status == "draft") api.submitTrafficPlacement(created.id) else created
      val pay = api.payTrafficPlacement(submitted.id, "native")
      // Only pay is used afterwards; the placement and the null third element are ignored when the
      // triple is destructured.
      Triple(submitted, pay, null)
    }
    .onSuccess { (_, pay, _) ->
      creating.value = null
      scope.reload(loading, error, api, items, products, services)
      // codeUrl is checked before qrImageDataUrl, and either one opens the pending payment. If
      // both are blank, the server message is shown, or a fallback telling the user to pay from
      // the list.
      when {
        !pay.codeUrl.isNullOrBlank() -> pendingPay.value = pay
        !pay.qrImageDataUrl.isNullOrBlank() -> pendingPay.value = pay
        else -> toast.value = pay.message ?: "已创建，请在列表点击「去支付」"
      }
    }
    .onFailure { toast.value = it.message ?: "创建失败" }
}

/*
 * Reads the form's state holders into one request body and sends it through the API, with saving
 * set for the duration and any failure message placed in error.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.models.ServiceUpdateBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** 保存服务：无 item 时新建，否则更新；可选项为空白时置 null，单位为空白时用“场” */
internal suspend fun saveService(
  saving: MutableState<Boolean>,
  error: MutableState<String?>,
  name: MutableState<String>,
  description: MutableState<String>,
  price: MutableState<String>,
  unit: MutableState<String>,
  active: MutableState<Boolean>,
  featured: MutableState<Boolean>,
  cover: MutableState<String>,
  gallery: MutableState<List<String>>,
  item: MerchantServiceItem?,
  api: MerchantConsoleApi,
  onSaved: () -> Unit,
) {
  saving.value = true
  error.value = null
  // The trimmed name fills both name fields; a price that does not parse, such as "12a", becomes
  // null instead of failing.
  val body = ServiceUpdateBody(
    nameZh = name.value.trim(),
    name = name.value.trim(),
    description = description.value.trim().takeIf { it.isNotBlank() },
    basePrice = price.value.trim().toDoubleOrNull(),
    priceUnit = unit.value.trim().ifBlank { "场" },
    pricingType = "fixed",
    isActive = active.value,
    isFeatured = featured.value,
    coverImage = cover.value.trim().takeIf { it.isNotBlank() },
    gallery = gallery.value,
  )
  // runCatching catches any exception from the call, so onSaved runs only on success; an exception
  // with no message shows "保存失败".
  runCatching {
    if (item == null) api.createService(body) else api.updateService(item.id, body)
  }.onSuccess { onSaved() }.onFailure { error.value = it.message ?: "保存失败" }
  // Runs after either outcome, so saving is cleared only after onSaved has returned.
  saving.value = false
}

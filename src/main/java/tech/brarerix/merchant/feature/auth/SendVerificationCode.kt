/*
 * Requests a verification code for the trimmed phone number. It sets busy around the call and
 * leaves either a sent notice or an error text in message.
 */
package tech.brarerix.merchant.feature.auth

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.AppConfig
import tech.brarerix.merchant.core.network.MerchantConsoleApi

public suspend fun sendVerificationCode(busy: MutableState<Boolean>, message: MutableState<String?>, api: MerchantConsoleApi, phone: MutableState<String>): Unit {
  busy.value = true
  message.value = null
  try {
    val normalized: String = phone.value.trim()
    api.sendMobileCode(normalized)
    message.value = if (AppConfig.useFixtureData) "已发送（Fixtures 用 123456）" else "验证码已发送"
  } catch (e: Throwable) {
    // Every Throwable is caught here, including cancellation. Its message is shown, or a fixed
    // fallback when it has none.
    message.value = if (e.message != null) e.message!! else "发送失败"
  }

  busy.value = false
}

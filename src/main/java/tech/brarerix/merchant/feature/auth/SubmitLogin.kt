/*
 * Logs in with the trimmed phone number and code. It sets busy and clears message, then calls
 * loginWithMobile. The returned access and refresh tokens go to completeLogin together with the
 * token store, scope, access repository and onLoggedIn callback.
 */
package tech.brarerix.merchant.feature.auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.access.AccessRepository
import tech.brarerix.merchant.core.models.MobileAuthResponse
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.TokenStore

public suspend fun submitLogin(busy: MutableState<Boolean>, message: MutableState<String?>, api: MerchantConsoleApi, phone: MutableState<String>, code: MutableState<String>, tokenStore: TokenStore, scope: CoroutineScope, accessRepository: AccessRepository, onLoggedIn: Function0<Unit>): Unit {
  busy.value = true
  message.value = null
  try {
    val normalized: String = phone.value.trim()
    val codeValue: String = code.value.trim()
    val response: MobileAuthResponse = api.loginWithMobile(normalized, codeValue)
    // completeLogin is reached only when loginWithMobile returned; a throw from either call lands
    // in the catch below.
    completeLogin(tokenStore, scope, accessRepository, onLoggedIn, response.access, response.refresh)
  } catch (e: Throwable) {
    message.value = if (e.message != null) e.message!! else "登录失败"
  }

  // Because every Throwable is caught above, busy is cleared after both success and failure.
  busy.value = false
}

package tech.brarerix.merchant.feature.auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.access.AccessRepository
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.TokenStore

/**
 * Passes the state holders rather than their current values, so launchSubmitLogin sees whatever
 * phone and code hold when it runs, not when this was built.
 */
class SubmitLoginAction(val scope: CoroutineScope, val busy: MutableState<Boolean>, val failMessage: MutableState<String?>, val api: MerchantConsoleApi, val phone: MutableState<String>, val code: MutableState<String>, val tokenStore: TokenStore, val accessRepository: AccessRepository, val onLoggedIn: () -> Unit) : () -> Any? {
	override fun invoke() : Any? {
		return launchSubmitLogin(scope, busy, failMessage, api, phone, code, tokenStore, accessRepository, onLoggedIn)
	}
	
}

internal fun launchSubmitLogin(scope: CoroutineScope, busy: MutableState<Boolean>, failMessage: MutableState<String?>, api: MerchantConsoleApi, phone: MutableState<String>, code: MutableState<String>, tokenStore: TokenStore, accessRepository: AccessRepository, onLoggedIn: () -> Unit): Job =
	scope.launch { submitLogin(busy, failMessage, api, phone, code, tokenStore, scope, accessRepository, onLoggedIn) }

/*
 * Wraps the login screen's state holders, API client, token store, access repository and
 * onLoggedIn callback in a callable object. Each invoke passes these same references, in a fixed
 * order, to loginLambda5 and returns its result unchanged.
 */
package tech.brarerix.merchant.feature.auth

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.access.AccessRepository
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.TokenStore

class LoginAction5(val scope: CoroutineScope, val context: Context, val busy: MutableState<Boolean>, val failMessage: MutableState<String?>, val api: MerchantConsoleApi, val token: MutableState<String>, val infoMessage: MutableState<String?>, val magicLinkSent: MutableState<Boolean>, val tokenStore: TokenStore, val accessRepository: AccessRepository, val onLoggedIn: () -> Unit) : () -> Any? {
	override fun invoke() : Any? {
		return loginLambda5(scope, context, busy, failMessage, api, token, infoMessage, magicLinkSent, tokenStore, accessRepository, onLoggedIn)
	}
	
}

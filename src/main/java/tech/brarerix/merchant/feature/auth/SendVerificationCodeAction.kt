package tech.brarerix.merchant.feature.auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Holds the screen's state objects and passes them unchanged to launchSendVerificationCode on every
 * call.
 */
class SendVerificationCodeAction(val scope: CoroutineScope, val busy: MutableState<Boolean>, val failMessage: MutableState<String?>, val api: MerchantConsoleApi, val phone: MutableState<String>) : () -> Any? {
	override fun invoke() : Any? {
		return launchSendVerificationCode(scope, busy, failMessage, api, phone)
	}
	
}

internal fun launchSendVerificationCode(scope: CoroutineScope, busy: MutableState<Boolean>, failMessage: MutableState<String?>, api: MerchantConsoleApi, phone: MutableState<String>): Job =
	scope.launch { sendVerificationCode(busy, failMessage, api, phone) }

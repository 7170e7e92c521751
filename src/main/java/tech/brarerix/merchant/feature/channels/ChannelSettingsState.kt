/*
 * Holds the shared state helpers for the channel settings form: reads and writes over MutableState
 * holders, recipient-list parsing, and the loader that fills the email and SMS fields. The loader
 * and splitRecipients form a round trip: lists are joined with ", ", and because splitRecipients
 * splits on both commas and spaces, "a, b;c" gives back [a, b, c].
 */
package tech.brarerix.merchant.feature.channels

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** Splits a recipients field on commas, semicolons, spaces and line breaks, dropping blanks. */
internal fun splitRecipients(input: String): List<String> =
    input.split(',', ';', ' ', '\n').map { it.trim() }.filter { it.isNotEmpty() }

/**
 * These read the holder's current value with no validation.
 */
internal fun readEmailEnabled(state: MutableState<Boolean>): Boolean = state.value
internal fun readEmailRecipients(state: MutableState<String>): String = state.value
internal fun readTestEmail(state: MutableState<String>): String = state.value
internal fun readTestPhone(state: MutableState<String>): String = state.value

internal fun setEmailEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setEmailRecipients(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The holder is nullable, but this setter only stores a non-null text.
 */
internal fun setMessage(state: MutableState<String?>, value: String) {
    state.value = value
}

/** Loads both channels into the form; fields change only when both loads succeed. */
internal fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    api: MerchantConsoleApi,
    emailEnabled: MutableState<Boolean>,
    emailRecipients: MutableState<String>,
    smsEnabled: MutableState<Boolean>,
    smsRecipients: MutableState<String>,
    loaded: MutableState<Boolean>,
) {
    // Email is fetched before SMS, and if the email call fails the SMS call is not made; fields
    // are assigned only after both return, so a failure leaves every field and loaded as they
    // were.
    scope.launch {
        loading.value = true
        error.value = null
        runCatching {
            val e = api.emailSettings()
            val s = api.smsSettings()
            emailEnabled.value = e.enabled
            emailRecipients.value = e.notifyEmails.orEmpty().joinToString(", ")
            smsEnabled.value = s.enabled
            smsRecipients.value = s.notifyPhones.orEmpty().joinToString(", ")
            loaded.value = true
        }.onFailure { error.value = it.message ?: "加载失败" }
        // Cleared after success and failure alike.
        loading.value = false
    }
}

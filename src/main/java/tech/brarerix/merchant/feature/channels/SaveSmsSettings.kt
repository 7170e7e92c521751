/*
 * Sends the SMS toggle and phone list to the merchant API, then writes the server's returned
 * values and a status message back into the Compose state.
 */
package tech.brarerix.merchant.feature.channels

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.SmsSettingsPatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

suspend fun saveSmsSettings(
    merchantApi: MerchantConsoleApi,
    smsEnabled: MutableState<Boolean>,
    notifyPhones: MutableState<String>,
    message: MutableState<String>,
) {
    // Any thrown error goes to onFailure, which falls back to a fixed message when the exception
    // has none.
    runCatching {
        merchantApi.updateSmsSettings(
            SmsSettingsPatchBody(
                enabled = smsEnabled.value,
                notifyPhones = splitRecipients(notifyPhones.value),
            ),
        )
    }.onSuccess { response ->
        smsEnabled.value = response.enabled
        // A null phone list shows as an empty field; otherwise entries are joined with a comma and
        // space.
        notifyPhones.value = (response.notifyPhones ?: emptyList()).joinToString(", ")
        message.value = "短信设置已保存"
    }.onFailure { err ->
        message.value = err.message ?: "保存失败"
    }
}

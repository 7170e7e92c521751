/*
 * Sends the current email switch and recipient list as one patch. On success it copies the
 * server's reply back into the same state holders and posts a status message; on failure the
 * fields keep what was typed.
 */
package tech.brarerix.merchant.feature.channels

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.EmailSettingsPatchBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun saveEmailSettingsAction(
    api: MerchantConsoleApi,
    emailEnabled: MutableState<Boolean>,
    emailRecipients: MutableState<String>,
    message: MutableState<String?>,
) {
    runCatching {
        api.updateEmailSettings(
            EmailSettingsPatchBody(
                enabled = readEmailEnabled(emailEnabled),
                notifyEmails = splitRecipients(readEmailRecipients(emailRecipients)),
            ),
        )
    }.onSuccess { updated ->
        setEmailEnabled(emailEnabled, updated.enabled)
        setEmailRecipients(emailRecipients, updated.notifyEmails.orEmpty().joinToString(", "))
        setMessage(message, "邮件设置已保存")
    }.onFailure { setMessage(message, it.message ?: "保存失败") }
}

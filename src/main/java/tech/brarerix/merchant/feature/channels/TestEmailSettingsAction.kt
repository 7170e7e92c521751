/*
 * Sends a test email to the trimmed address in testEmail and writes the outcome to message. On
 * failure it uses the exception's text, or a fixed fallback when that is null.
 */
package tech.brarerix.merchant.feature.channels

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.ChannelTestBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun testEmailSettingsAction(
    api: MerchantConsoleApi,
    testEmail: MutableState<String>,
    message: MutableState<String?>,
) {
    runCatching {
        api.testEmailSettings(ChannelTestBody(email = readTestEmail(testEmail).trim()))
    }.onSuccess {
        setMessage(message, "测试邮件已发送")
    }.onFailure { setMessage(message, it.message ?: "测试失败") }
}

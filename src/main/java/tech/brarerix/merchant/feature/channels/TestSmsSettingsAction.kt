/*
 * Sends a test SMS to the trimmed number in testPhone and writes the outcome to message. On
 * failure it uses the exception's text, or a fixed fallback when that is null.
 */
package tech.brarerix.merchant.feature.channels

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.ChannelTestBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun testSmsSettingsAction(
    api: MerchantConsoleApi,
    testPhone: MutableState<String>,
    message: MutableState<String?>,
) {
    runCatching {
        api.testSmsSettings(ChannelTestBody(phone = readTestPhone(testPhone).trim()))
    }.onSuccess {
        setMessage(message, "测试短信已发送")
    }.onFailure { setMessage(message, it.message ?: "测试失败") }
}

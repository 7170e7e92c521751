/*
 * Creates an invite through the API and writes the outcome into shared Compose state. On success
 * it clears the showCreate flag, sets a confirmation message and calls reload with the shared
 * holders.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import tech.brarerix.merchant.core.models.InviteCreateBody
import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@Suppress("LongParameterList")
internal suspend fun createInviteAndReport(
    api: MerchantConsoleApi,
    body: InviteCreateBody,
    showCreate: MutableState<Boolean>,
    message: MutableState<String?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    invites: MutableState<List<InviteItem>>,
) {
    // runCatching catches any exception from createInvite, so a failure sets the message to the
    // exception's text, or to a fixed fallback when that text is null.
    runCatching { api.createInvite(body) }
        .onSuccess {
            showCreate.value = false
            message.value = "已创建邀请码"
            reload(scope, loading, error, api, invites)
        }.onFailure { message.value = it.message ?: "创建失败" }
}

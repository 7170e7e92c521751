/*
 * Builds the click handler for one invite's revoke button, plus a helper that reloads the invite
 * list through reload. Invoking the handler launches a coroutine that revokes the invite by its
 * id. On success it posts a fixed confirmation text to message and reloads the list; on failure it
 * posts the error text instead.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

private class RevokeInviteClick(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val invite: InviteItem,
    private val message: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val invites: MutableState<List<InviteItem>>,
) : Function0<Unit> {

    override operator fun invoke() {
        scope.launch {
            runCatching {
                api.revokeInvite(invite.id)
            }.onSuccess {
                message.value = "\u5df2\u64a4\u9500"
                // The reload runs only after a successful revoke, so a failed revoke leaves the
                // list, loading and error states as they were.
                scope.reloadInvites(api, loading, error, invites)
            }.onFailure {
                // A throwable without a message falls back to a fixed text.
                message.value = it.message ?: "\u64a4\u9500\u5931\u8d25"
            }
        }
    }
}

/** The revoke handler for one invite's button. */
internal fun revokeInviteAction(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    invite: InviteItem,
    message: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    invites: MutableState<List<InviteItem>>,
): () -> Unit = RevokeInviteClick(scope, api, invite, message, loading, error, invites)

/** Reloads the invite list in this scope. */
internal fun CoroutineScope.reloadInvites(
    api: MerchantConsoleApi,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    invites: MutableState<List<InviteItem>>,
) = reload(this, loading, error, api, invites)

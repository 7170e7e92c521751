/*
 * Builds the click handler for one invite's QR button. Invoking it launches a coroutine in the
 * given scope that fetches QR data for the invite's code. On success it stores the response in
 * qrInvite and then raises showQr; on failure it writes the error text to message. The three state
 * holders belong to the calling screen, which reads them.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.models.InviteQRResponse
import tech.brarerix.merchant.core.network.MerchantConsoleApi

private class InviteQrClick(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val invite: InviteItem,
    private val qrInvite: MutableState<InviteQRResponse?>,
    private val showQr: MutableState<Boolean>,
    private val message: MutableState<String?>,
) : Function0<Unit> {

    override operator fun invoke() {
        scope.launch {
            runCatching {
                api.inviteQR(invite.code)
            }.onSuccess {
                // qrInvite is filled before showQr turns true, so anything shown by the flag
                // already finds the response in place.
                qrInvite.value = it
                showQr.value = true
            }.onFailure {
                // A throwable with a null message falls back to a fixed text, and success leaves
                // message untouched.
                message.value = it.message ?: "\u4e8c\u7ef4\u7801\u5931\u8d25"
            }
        }
    }
}

/** The QR handler for one invite's button. */
internal fun createInviteQrAction(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    invite: InviteItem,
    qrInvite: MutableState<InviteQRResponse?>,
    showQr: MutableState<Boolean>,
    message: MutableState<String?>,
): () -> Unit = InviteQrClick(scope, api, invite, qrInvite, showQr, message)

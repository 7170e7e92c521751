/*
 * Wrappers used inside the invite list. InviteCard reuses InviteItemContent, which takes a list,
 * by passing a one-element list. It then invokes the returned content with this item scope. All
 * the state holders pass straight through, so the card's actions update the same state as the
 * surrounding screen.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.models.InviteQRResponse
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** One invite's card with its QR and revoke actions, as [InviteItemContent] draws it. */
@Composable
internal fun LazyItemScope.InviteCard(
    inv: InviteItem,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    qrInvite: MutableState<InviteQRResponse?>,
    showQr: MutableState<Boolean>,
    message: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    invites: MutableState<List<InviteItem>>,
) {
    // Index 0 is the position of inv in the one-element list.
    InviteItemContent(listOf(inv), scope, api, qrInvite, showQr, message, loading, error, invites)(this, 0)
}

/** The last action's result, above the list. */
@Composable
internal fun MessageCard(text: String) {
    Text(text, color = MaterialTheme.colorScheme.primary)
}

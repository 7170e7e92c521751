/*
 * Chooses what the invites scaffold content shows from the shared loading, error and list state.
 * It passes those same holders to the retry panes and to each InviteCard, so their actions update
 * one shared state.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.models.InviteQRResponse
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.dashboard.BoxLoading
import tech.brarerix.merchant.feature.dashboard.ErrorPane

// Scaffold content: loading spinner, error pane, empty pane or the invite list.
@Composable
internal fun InvitesScreenBody(
    padding: PaddingValues,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    loading: MutableState<Boolean>,
    invites: MutableState<List<InviteItem>>,
    error: MutableState<String?>,
    message: MutableState<String?>,
    qrInvite: MutableState<InviteQRResponse?>,
    showQr: MutableState<Boolean>,
) {
    // Branch order matters because a non-empty list always wins: loading true with three invites
    // falls through to the list.
    when {
        loading.value && invites.value.isEmpty() && error.value == null ->
            BoxLoading(Modifier.padding(padding))
        // A non-null error shows this pane only while the list is empty; with items present, the
        // list stays visible.
        error.value != null && invites.value.isEmpty() ->
            ErrorPane(error.value!!, Modifier.padding(padding)) { reload(scope, loading, error, api, invites) }
        // This is reached with no error and an empty list when not loading; it shows a retry pane.
        invites.value.isEmpty() ->
            ErrorPane("暂无邀请码", Modifier.padding(padding)) { reload(scope, loading, error, api, invites) }
        else ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // A non-null message becomes the first list item, above the cards.
                message.value?.let { item { MessageCard(it) } }
                // Keying on id keeps each card's state tied to its invite across reloads, and
                // Compose requires these ids to be unique.
                items(invites.value, key = { it.id }) { inv ->
                    InviteCard(inv, scope, api, qrInvite, showQr, message, loading, error, invites)
                }
            }
    }
}

/*
 * Supplies two top bar text buttons: one sets showCreate to open the create flow, the other
 * reloads invites through reloadInvites, sharing loading, error and invites with the screen.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

private class InvitesTopBarActions(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val showCreate: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val invites: MutableState<List<InviteItem>>,
) {

    @Composable
    fun RowScope.Content() {
        TextButton(
            onClick = remember { { showCreate.value = true } },
            content = `ComposableSingletons$InvitesScreenKt`.`lambda-3`,
        )
        TextButton(
            onClick = remember(
                scope,
                api,
                {
                    {
                        scope.reloadInvites(api, loading, error, invites)
                    }
                },
            ),
            content = `ComposableSingletons$InvitesScreenKt`.`lambda-4`,
        )
    }
}

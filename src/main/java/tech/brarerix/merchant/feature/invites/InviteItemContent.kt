/*
 * Renders one invite as a card row in a lazy list, looking the invite up by index in the items
 * list it was given. The card shows the invite code as a title, a summary line of role, status and
 * usage, and the expiry text. Both buttons build their click handlers from createInviteQrAction
 * and revokeInviteAction, passing along the MutableState holders supplied by the caller. Any state
 * those actions write is therefore shared with whoever created this object.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.InviteItem
import tech.brarerix.merchant.core.models.InviteQRResponse
import tech.brarerix.merchant.core.network.MerchantConsoleApi

// Card for one invite in the list; QR and revoke actions only for active, unrevoked invites.
internal class InviteItemContent(
    private val items: List<InviteItem>,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val qrInvite: MutableState<InviteQRResponse?>,
    private val showQr: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val invites: MutableState<List<InviteItem>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items; an index outside it throws IndexOutOfBoundsException.
        val item = items[index]
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(item.code, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // Blank labels fall back to the raw values: with a blank roleLabel, role "staff",
                // statusLabel "Active", useCount 2 and maxUses 5, the line reads staff · Active ·
                // 已用 2/5.
                Text(
                    listOfNotNull(
                        item.roleLabel.ifBlank { item.role },
                        item.statusLabel.ifBlank { item.status },
                        "已用 ${item.useCount}/${item.maxUses}",
                    ).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall,
                )
                // expiresAt is shown exactly as stored, with no date formatting.
                Text("过期 ${item.expiresAt}", style = MaterialTheme.typography.bodySmall)
                // The status test is an exact, case-sensitive match, so a status such as "Active"
                // also hides the buttons.
                if (!item.isRevoked && item.status == "active") {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        TextButton(
                            onClick = remember(scope, api, item) {
                                createInviteQrAction(scope, api, item, qrInvite, showQr, message)
                            },
                        ) {
                            Text("二维码")
                        }
                        TextButton(
                            onClick = remember(scope, api, item) {
                                revokeInviteAction(scope, api, item, message, loading, error, invites)
                            },
                        ) {
                            Text("撤销")
                        }
                    }
                }
            }
        }
    }
}

/*
 * Draws one table card on the walk-in board: a title, an optional category line, a status summary
 * and a row of action buttons chosen by occupancy. The card keeps no state of its own. Each
 * MutableState it receives belongs to the caller and is passed unchanged to the action objects, so
 * anything an action writes is seen across the whole board.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.PosDineInFloor
import tech.brarerix.merchant.core.models.PosDineInZone
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.models.PosTableQrcodePayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@Composable
internal fun WalkInTableCardContent(
    table: PosTableItem,
    occupied: Boolean,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    onOpenDining: (Int) -> Unit,
    initialResourceId: Int?,
    qrcodeTarget: MutableState<PosTableItem?>,
    qrcodePayload: MutableState<PosTableQrcodePayload?>,
    qrcodeLoading: MutableState<Boolean>,
    message: MutableState<String?>,
    openTarget: MutableState<PosTableItem?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    tables: MutableState<List<PosTableItem>>,
    zones: MutableState<List<PosDineInZone>>,
    floors: MutableState<List<PosDineInFloor>>,
    selectedFloorKey: MutableState<String>,
    selectedZoneKey: MutableState<String>,
    boardMessage: MutableState<String?>,
    didFocusInitial: MutableState<Boolean>,
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Falls back to the resource id when the table has no name, so resourceId 12 shows as 桌台
        // #12.
        Text(
            table.name ?: "桌台 #${table.resourceId}",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // Null, empty or whitespace-only category names are dropped, so no empty line is drawn.
        table.categoryName?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
        }
        // A status from the server always wins. Only when posStatus is null does the occupied flag
        // choose between the literal strings occupied and free.
        val status = table.posStatus ?: if (occupied) "occupied" else "free"
        // Null entries are dropped before joining. A free table with 4 guests and no other data
        // reads "free · 4人"; adding minutesOpen 30 gives "free · 4人 · 已开 30 分".
        val subtitle = listOfNotNull(
            status,
            table.guestCount?.let { "${it}人" },
            table.minutesOpen?.let { "已开 $it 分" },
            if (table.overstay == true) stringResource(R.string.walk_in_overstay) else null,
            if (table.releaseStatus == "pending_release") stringResource(R.string.walk_in_pending_release) else null,
            table.orderNumber,
        ).joinToString(" · ")
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The table-code button is shown for every table, whether or not it is occupied.
            TextButton(onClick = ShowQrcodeAction(table, scope, qrcodeTarget, qrcodePayload, qrcodeLoading, api, message)) { Text("桌码") }
            if (!occupied) TextButton(onClick = OpenTableAction(table, openTarget)) { Text("开台") } else {
                // An occupied table with a null orderId gets no order or close buttons, only the
                // table-code one.
                val oid = table.orderId
                if (oid != null) {
                    TextButton(onClick = { onOpenDining(oid) }) { Text("点单") }
                    // Matches the exact string pending_release. This is the same check that adds
                    // the pending tag to the subtitle.
                    if (table.releaseStatus == "pending_release") {
                        TextButton(onClick = ConfirmReleaseAction(scope, api, oid, message, loading, error, tables, zones, floors, selectedFloorKey, selectedZoneKey, boardMessage, initialResourceId, didFocusInitial, openTarget)) { Text("确认清台") }
                    }
                    // Closing is offered to every occupied table that has an order, pending or
                    // not. It is built with the same states as confirm-release.
                    TextButton(onClick = WalkInReleaseAction(scope, api, oid, message, loading, error, tables, zones, floors, selectedFloorKey, selectedZoneKey, boardMessage, initialResourceId, didFocusInitial, openTarget)) { Text("关台") }
                }
            }
        }
    }
}

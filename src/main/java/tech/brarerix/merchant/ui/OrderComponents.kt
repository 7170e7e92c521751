/*
 * Draws order UI pieces for Compose: a read-only status chip and a compact row that summarizes one
 * OrderSummary. The row computes everything from the order on each composition and holds no state
 * of its own. OrderDisplaySemantics.accentColor(order.status) colors both the left rail and the
 * chip. availableOrderActions picks at most one primary action, which is shown as a button only
 * when the caller passes onAction. Clicks go straight back to the caller through onAction.
 */
package tech.brarerix.merchant.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.core.models.OrderSummary
import tech.brarerix.merchant.feature.orders.OrderActionKind
import tech.brarerix.merchant.feature.orders.availableOrderActions
import tech.brarerix.merchant.ui.theme.MerchantRadius
import tech.brarerix.merchant.ui.theme.MerchantSpacing
import tech.brarerix.merchant.ui.theme.MerchantStatusColor

@Composable
internal fun OrderStatusChip(status: String, label: String) {
    // One color drives the chip: the container uses it at 18% alpha and the label uses it at full
    // strength.
    val color = OrderDisplaySemantics.accentColor(status)
    // The chip is always disabled, so only the disabled colors take effect
    val chipColors = AssistChipDefaults.assistChipColors(
        disabledContainerColor = color.copy(alpha = 0.18f),
        disabledLabelColor = color,
    )
    // onClick is a no-op because the chip never takes input, and a blank label falls back to the
    // raw status string.
    AssistChip(
        onClick = {},
        label = { Text(label.ifBlank { status }) },
        enabled = false,
        colors = chipColors,
    )
}

@Composable
internal fun OrderCompactRow(
    order: OrderSummary,
    modifier: Modifier = Modifier,
    onAction: ((OrderActionKind) -> Unit)? = null,
) {
    val actions = availableOrderActions(order)
    // The first action in availableOrderActions' own order that belongs to these five kinds wins,
    // not the order written in this predicate. If none match, the value is null and no button is
    // drawn.
    val primaryAction = actions.firstOrNull {
        it == OrderActionKind.Confirm || it == OrderActionKind.MarkArrived ||
            it == OrderActionKind.RefundApprove || it == OrderActionKind.RescheduleApprove ||
            it == OrderActionKind.Complete
    }
    val semanticColor = OrderDisplaySemantics.accentColor(order.status)

    // IntrinsicSize.Min gives the row a defined height, so the rail's fillMaxHeight stretches to
    // the tallest child instead of collapsing.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(MaterialTheme.colorScheme.surface, MerchantRadius.CompactShape),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Status color rail (left accent)
        Box(
            modifier = Modifier
                .width(MerchantSpacing.Rail)
                .fillMaxHeight()
                .background(semanticColor, MerchantRadius.CompactShape),
        )
        // weight(1f) takes all leftover width, which pushes the amount column to the right edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Only null moves the fallback along, so an empty customerName is still shown as it
            // is. "#id" appears only when the other three are null.
            val customerName = order.customerName
                ?: order.contactName
                ?: order.orderNumber
                ?: "#${order.id}"
            Text(
                customerName,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // Null parts are dropped before joining: resourceName "A", a null slot and guestCount
            // 4 give "A · 4人".
            val subtitle = listOfNotNull(
                order.resourceName,
                order.bookingSlotLabel,
                order.guestCount?.let { "${it}人" },
            ).joinToString(" · ")
            // When all three parts are null, the joined string is empty and the line is skipped.
            if (subtitle.isNotBlank()) {
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OrderStatusChip(order.status, order.statusDisplay)
                // The two pending flags are checked separately, so both labels can show at once.
                if (order.hasPendingRefund) {
                    Text("退款待审", color = MerchantStatusColor.RefundReview,
                        style = MaterialTheme.typography.labelSmall)
                }
                if (order.hasPendingReschedule) {
                    Text("改期待审", color = MerchantStatusColor.Reschedule,
                        style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // 右：金额 + 主操作按钮
        Column(
            modifier = Modifier.padding(end = 8.dp),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Top,
        ) {
            // toInt drops the fractional part, so an amount of 99.9 shows as ¥99.
            Text(
                "¥" + order.cardDisplayAmount.toInt(),
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.titleSmall,
            )
            // The button needs both a caller handler and a matching action. Without either, only
            // the amount is shown.
            if (onAction != null && primaryAction != null) {
                TextButton(onClick = { onAction(primaryAction) }) {
                    // The label is cut to its first four characters to fit the narrow column.
                    Text(primaryAction.title.take(4))
                }
            }
        }
    }
}

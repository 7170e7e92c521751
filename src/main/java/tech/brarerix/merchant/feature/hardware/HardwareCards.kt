/*
 * Status, hint, contact and action cards for the hardware screen. All of them share the private
 * HardwareCard frame: full width, 16dp padding and 6dp spacing. Each card only draws the values
 * and callbacks it is given; none of them loads data.
 */
package tech.brarerix.merchant.feature.hardware

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.core.models.HardwareSubscriptionPayload

/** Device counts by role and the subscription state; without a subscription only the counts show. */
@Composable
internal fun HardwareStatusCard(kitchen: Int, broadcast: Int, sub: HardwareSubscriptionPayload?) {
    HardwareCard {
        Text("设备概况", fontWeight = FontWeight.SemiBold)
        Text("厨房打印设备 $kitchen 台")
        Text("播报设备 $broadcast 台")
        if (sub != null) {
            Text(if (sub.accessActive) "订阅有效" else "订阅未生效", fontWeight = FontWeight.SemiBold)
            // Paid days win over trial days. With paidDaysLeft 5 and trialDaysLeft 10 only the
            // paid line shows, and when both are 0 no days line shows at all.
            when {
                // The end date is appended only when paidThrough is non-null.
                sub.paidDaysLeft > 0 -> Text("付费剩余 ${sub.paidDaysLeft} 天" + (sub.paidThrough?.let { "（至 $it）" } ?: ""))
                sub.trialDaysLeft > 0 -> Text("试用剩余 ${sub.trialDaysLeft} 天")
            }
        }
    }
}

/** The server's billing hint, or the reason the subscription could not be read. */
@Composable
internal fun HardwareHintCard(sub: HardwareSubscriptionPayload?, hint: String?) {
    // Priority order: a non-blank billingHint, then hint, otherwise return and draw nothing. A
    // null sub or a blank billingHint falls through to hint.
    val text = sub?.billingHint?.takeIf { it.isNotBlank() } ?: hint ?: return
    HardwareCard { Text(text, style = MaterialTheme.typography.bodySmall) }
}

@Composable
internal fun HardwareContactCard() {
    HardwareCard {
        Text("需要添加或更换设备？", fontWeight = FontWeight.SemiBold)
        Text("请联系所属服务商或在商户后台提交申请。", style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
internal fun HardwareActionCard(title: String, subtitle: String, actionLabel: String, onAction: () -> Unit) {
    HardwareCard {
        Text(title, fontWeight = FontWeight.SemiBold)
        Text(subtitle, style = MaterialTheme.typography.bodySmall)
        // The button only calls onAction; the card holds no state of its own.
        TextButton(onClick = onAction) { Text(actionLabel) }
    }
}

@Composable
private fun HardwareCard(content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { content() }
    }
}

/*
 * Parts of the prep calendar screen. A null selectedDate means the month view, and a non-null one
 * means that date's detail. The top bar, header and tabs read selectedDate, detail and the current
 * tab from the caller and never change them. prepDetailTabLabel is the single label source for
 * both the chips and the title, so the two always match.
 */
package tech.brarerix.merchant.feature.kitchen

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.YearMonth
import tech.brarerix.merchant.core.models.PrepCalendarTotals
import tech.brarerix.merchant.core.models.PrepListPayload

/** Back button and the title: the month view, or the open date and its tab. */
@Composable
internal fun PrepTopBarNavigation(onBack: () -> Unit, selectedDate: String?, detail: PrepListPayload?, detailTab: PrepDetailTab) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        NavigationIconContent(onBack)()
        // In the detail view the title is the date string followed by the current tab's label.
        val title = if (selectedDate == null) "备餐日历" else "$selectedDate · ${prepDetailTabLabel(detailTab)}"
        Text(title, style = MaterialTheme.typography.titleMedium)
        // The scene label is appended only in the detail view and only when it is not blank.
        detail?.sceneLabel?.takeIf { selectedDate != null && it.isNotBlank() }?.let {
            Text(" · $it", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Shares the day's export text, when the server gave one. */
@Composable
internal fun PrepTopBarActions(context: Context, detail: PrepListPayload?, selectedDate: String?) {
    // Draws nothing in the month view or when the export text is missing or blank.
    val text = detail?.exportText?.takeIf { selectedDate != null && it.isNotBlank() } ?: return
    // Sends plain text through a chooser. FLAG_ACTIVITY_NEW_TASK lets the start succeed when
    // context is not an Activity.
    IconButton(onClick = {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, "分享备餐清单 $selectedDate").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }) { Icon(Icons.Filled.Share, contentDescription = "分享") }
}

@Composable
internal fun PrepSceneLabel(scene: PrepScene) = Text(stringResource(scene.labelRes))

@Composable
internal fun PrepCalendarTotalsCard(totals: PrepCalendarTotals) {
    Card(Modifier.fillMaxWidth()) {
        // Missing totals show as 0.
        Text(
            "本月备餐 ${totals.activeDays ?: 0} 天 · ${totals.orderCount ?: 0} 单 · ${totals.lineCount ?: 0} 道",
            modifier = Modifier.padding(14.dp),
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * The buttons only call back; changing the month is left to the caller.
 */
@Composable
internal fun PrepMonthHeader(visibleMonth: YearMonth, onPrevMonth: () -> Unit, onNextMonth: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onPrevMonth) { Text("上月") }
        // monthValue is 1-based, so March shows as 3.
        Text("${visibleMonth.year}年${visibleMonth.monthValue}月", style = MaterialTheme.typography.titleMedium)
        TextButton(onClick = onNextMonth) { Text("下月") }
    }
}

@Composable
internal fun PrepDetailHeader(date: String, detail: PrepListPayload?, hasInventory: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(date, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // Both counts read 0 while detail is null.
        Text(
            "${detail?.orderCount ?: 0} 单 · ${detail?.lineCount ?: 0} 道已确认",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Cost and margin are worked out from the BOM, so they only mean something with inventory.
        if (hasInventory) detail?.estimatedIngredientCost?.takeIf { it.isNotBlank() }?.let {
            // The cost is shown as the server's string with a ¥ prefix, without parsing it.
            Text("预估用料成本 ¥$it", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Chips appear only for the tabs passed in, in that order.
 */
@Composable
internal fun PrepDetailTabs(tabs: List<PrepDetailTab>, selected: PrepDetailTab, onChange: (PrepDetailTab) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        tabs.forEach { tab ->
            FilterChip(selected = tab == selected, onClick = { onChange(tab) }, label = { Text(prepDetailTabLabel(tab)) })
        }
    }
}

/**
 * A when on the enum must be exhaustive, so a new PrepDetailTab entry will not compile until it
 * gets a label here.
 */
private fun prepDetailTabLabel(tab: PrepDetailTab): String = when (tab) {
    PrepDetailTab.Summary -> "菜品"
    PrepDetailTab.Orders -> "订单"
    PrepDetailTab.Ingredients -> "用料"
}

@Composable
internal fun PrepSectionHeader(text: String) =
    Text(text, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)

@Composable
internal fun EmptyState(text: String) =
    Text(text, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))

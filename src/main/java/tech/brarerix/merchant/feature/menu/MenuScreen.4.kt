package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import tech.brarerix.merchant.core.models.MenuComboRecord

/*
 * Card for one combo: its image, name, a summary line built from its price,
 * dish count, banquet table tier and active state, and a delete button when
 * the user may edit.
 */
@Composable
private fun MenuComboCard(
    combo: MenuComboRecord,
    canWrite: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // Clicks are disabled without write access, so read-only users cannot open the combo.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = canWrite, onClick = onClick),
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null or blank URL skips the image, and the text starts at the card's padding.
            if (!combo.imageUrl.isNullOrBlank()) {
                AsyncImage(
                    model = combo.imageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            }
            // Weight makes the text take the leftover width, keeping the delete button at the end.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(combo.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                val parts = buildString {
                    // A null price shows as "¥0". For example, price 38 with three lines on the
                    // main table gives "¥38 · 3道菜 · 主桌".
                    append("¥").append(combo.price ?: "0")
                    // Null or empty lines leave out the dish count entirely.
                    val itemCount = combo.lines?.size ?: 0
                    if (itemCount > 0) append(" · ${itemCount}道菜")
                    // A null or unrecognised tier adds nothing to the summary.
                    when (combo.banquetTableTier) {
                        "main_table" -> append(" · 主桌")
                        "vip_table" -> append(" · 贵宾桌")
                        "guest_table" -> append(" · 普通桌")
                    }
                    // Only an explicit false shows the disabled label; a null isActive is shown as
                    // active.
                    if (combo.isActive == false) append(" · 已停用")
                }
                Text(parts, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f))
            }
            if (canWrite) {
                TextButton(onClick = onDelete) { Text("删除") }
            }
        }
    }
}

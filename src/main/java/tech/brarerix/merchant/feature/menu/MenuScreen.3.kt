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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import tech.brarerix.merchant.core.models.MenuItemRecord

@Composable
private fun MenuItemCard(
    record: MenuItemRecord,
    canWrite: Boolean,
    selecting: Boolean = false,
    selected: Boolean = false,
    onToggleSelect: () -> Unit = {},
    onOpen: () -> Unit,
    onToggleActive: () -> Unit,
    onDelete: () -> Unit,
) {
    // 选择模式下整卡可点 = 切选中,不打开详情。
    val cardClick = if (selecting) onToggleSelect else onOpen
    // Clicks are disabled without write permission, so a read-only user can neither open the item
    // nor toggle selection, even in selection mode.
    Card(modifier = Modifier.fillMaxWidth().clickable(enabled = canWrite, onClick = cardClick)) {
        Row(
            Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (selecting) {
                // The checkbox ignores the value it is given and only asks the caller to flip; the
                // caller must update selected for the box to change.
                androidx.compose.material3.Checkbox(
                    checked = selected,
                    onCheckedChange = { onToggleSelect() },
                )
            }
            // A null or blank URL skips the image and its space.
            if (!record.imageUrl.isNullOrBlank()) {
                AsyncImage(
                    model = record.imageUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.padding(end = 10.dp).size(48.dp).clip(RoundedCornerShape(8.dp)),
                )
            }
            // Weight takes the leftover width, pushing the action buttons to the right edge.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(record.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                val price = record.price ?: "0"
                val unitSuffix = record.unit?.let { " / $it" }.orEmpty()
                val stateSuffix = buildString {
                    // A null soldOut counts as not sold out.
                    if (record.soldOut == true) append(" · 售罄")
                    if (!record.isActive) append(" · 已停用")
                }
                // Example: price "12", unit "份", sold out gives "¥12 / 份 · 售罄"; a null price shows
                // as ¥0.
                Text(
                    "¥$price$unitSuffix$stateSuffix",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // 选择模式下隐藏行内快操作,只显示选中态。
            if (canWrite && !selecting) {
                androidx.compose.material3.TextButton(onClick = onToggleActive) {
                    Text(if (record.isActive) "停用" else "启用")
                }
                androidx.compose.material3.TextButton(onClick = onDelete) { Text("删除") }
            }
        }
    }
}

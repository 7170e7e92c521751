/*
 * Draws one tag as a small pill-shaped label inside a lazy list item. The text is muted and sits
 * on a faint tint of the same on-surface color.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ServiceTagItem(tag: String) {
    // Clip comes before background, so the tint fills only the rounded shape. The 999.dp radius is
    // larger than any chip height, so both ends come out fully round. Padding comes last, so it
    // falls inside the tinted area.
    Text(
        tag,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.60f),
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

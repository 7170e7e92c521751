/*
 * Back button for the wall lease screen that shows an arrow glyph and calls the supplied callback
 * on click.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class WallLeaseBackIcon(private val onBack: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) { Text("←", style = MaterialTheme.typography.titleMedium) }
    }
}

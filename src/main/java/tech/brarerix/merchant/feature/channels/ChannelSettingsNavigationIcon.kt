/*
 * Draws the top bar's back arrow as an icon button that only calls onBack. The icon has no content
 * description.
 */
package tech.brarerix.merchant.feature.channels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ChannelSettingsNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) }
}

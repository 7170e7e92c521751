/*
 * Lazy list item content that shows one line of text in the theme's primary color.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class WallLeaseItemText(
    private val text: String,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The LazyItemScope receiver is not used; only the text captured at construction is drawn.
        Text(text, color = MaterialTheme.colorScheme.primary)
    }
}

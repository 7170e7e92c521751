/*
 * Shows msg as text in the theme's primary colour; Content is a LazyItemScope extension, so it can
 * only be called inside a lazy list item.
 */
package tech.brarerix.merchant.feature.invites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class InvitesMessageText(
    private val msg: String,
) {

    @Composable
    fun LazyItemScope.Content() {
        Text(
            text = msg,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}

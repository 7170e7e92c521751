/*
 * Shows a host string as text in the theme's primary colour, as content for a lazy list item.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class WallCohostOfferTitle(
    private val host: String
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // The colour is read from MaterialTheme at composition.
        Text(
            text = host,
            color = MaterialTheme.colorScheme.primary
        )
    }
}

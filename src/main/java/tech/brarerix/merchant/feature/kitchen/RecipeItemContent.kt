/*
 * Lazy-list item content that shows the recipe string at the given index in medium body text.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class RecipeItemContent(private val items: List<String>) :
    @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // An index outside items throws, so the list's item count must match items.
        Text(text = items[index], style = MaterialTheme.typography.bodyMedium)
    }
}

/*
 * Renders one help document as a full-width clickable card in a lazy list, looking it up by index
 * in the held list. Each card's click handler gets its item plus the one detail-id state passed in
 * by the caller.
 */
package tech.brarerix.merchant.feature.help

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import tech.brarerix.merchant.core.models.HelpDocumentItem

/** Item content for the help documents list: one clickable, full-width card per document. */
class HelpScreenItemContent(
    private val items: List<HelpDocumentItem>,
    private val detailIdState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // Keyed on item, so recomposition reuses the same handler until the item at this index
        // changes.
        val onClick = remember(item) { HelpScreenDetailClick(item, detailIdState) }

        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick),
        ) {
            HelpScreenCardContent(item)
        }
    }
}

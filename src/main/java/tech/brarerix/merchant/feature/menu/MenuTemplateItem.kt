/*
 * Renders one template row as a full-width Card whose body comes from menuTemplateCardContent;
 * tapping it calls editTemplate with the shared editingTemplate state.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import tech.brarerix.merchant.core.models.MenuTemplateRecord

internal class MenuTemplateItem(
    private val items: List<MenuTemplateRecord>,
    private val canWrite: Boolean,
    private val editingTemplate: MutableState<MenuTemplateRecord?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        val mod = Modifier.fillMaxWidth()
        // Keyed on item, so the click lambda is reused across recompositions until the record at
        // this index changes.
        val onEdit = remember(item) { { editTemplate(item, editingTemplate) } }
        // Clicks are disabled when canWrite is false, which leaves the card read-only.
        Card(
            modifier = mod.clickable(enabled = canWrite, onClick = onEdit),
            content = { menuTemplateCardContent(item) },
        )
    }
}

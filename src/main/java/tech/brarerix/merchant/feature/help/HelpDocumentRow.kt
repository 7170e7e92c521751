/*
 * Draws one help document as a tappable card and builds the click handler that selects it. The row
 * hands its content to HelpScreenCardContent, an extension on ColumnScope because Card lays its
 * content out as a column. HelpScreenDetailClick writes the item's id, as a string, into the
 * shared state it is given.
 */
package tech.brarerix.merchant.feature.help

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.core.models.HelpDocumentItem

/** One document of the help list as a full-width card; tapping it calls [onClick]. */
@Composable
internal fun HelpDocumentRow(item: HelpDocumentItem, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        HelpScreenCardContent(item)
    }
}

/** Title, then the type and summary when the document has them. */
@Composable
internal fun ColumnScope.HelpScreenCardContent(item: HelpDocumentItem) {
    // Only the title gets top padding and only the summary gets bottom padding, so the texts form
    // one 14dp-padded block with no gaps between them.
    Text(item.title, Modifier.padding(start = 14.dp, end = 14.dp, top = 14.dp), fontWeight = FontWeight.SemiBold)
    // If one part is null only the other shows; if both are null the result is "" and the line is
    // skipped.
    val meta = listOfNotNull(item.docTypeDisplay, item.category).joinToString(" · ")
    if (meta.isNotBlank()) {
        Text(meta, Modifier.padding(horizontal = 14.dp), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
    }
    // The summary is always drawn, as empty text when null, so the card keeps its bottom padding.
    Text(
        item.summary.orEmpty(),
        Modifier.padding(start = 14.dp, end = 14.dp, bottom = 14.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** Opens [item] by putting its id in [detailIdState]. */
internal fun HelpScreenDetailClick(item: HelpDocumentItem, detailIdState: MutableState<String?>): () -> Unit =
    { detailIdState.value = item.id.toString() }

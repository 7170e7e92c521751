/*
 * Draws one ingredient of a lazy list as a card. The index picks the record from items, and the
 * card shows its name and a faint line with whichever of unit, stock and cost are set. When
 * canWrite holds, it also shows buttons that pass the record to the caller's adjust, optional
 * quick-add and delete callbacks. The class keeps no state of its own, because the list and
 * callbacks are fixed when it is built.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.core.models.IngredientRecord

class IngredientItem(
    private val items: List<IngredientRecord>,
    private val canWrite: Boolean,
    private val onAdjust: (IngredientRecord) -> Unit,
    private val onDelete: (IngredientRecord) -> Unit,
    private val onQuickAdd: ((IngredientRecord) -> Unit)? = null,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws IndexOutOfBoundsException for an index outside the list, so the lazy
        // list must report the same item count as items.
        val ing: IngredientRecord = items[index]
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(ing.name, fontWeight = FontWeight.SemiBold)
                // Unit, stock and cost, skipping the ones that are not set
                Text(
                    listOfNotNull(
                        ing.unit?.let { "\u5355\u4f4d $it" },
                        ing.stockQty?.let { "\u5e93\u5b58 $it" },
                        ing.standardCost?.let { "\u6210\u672c \u00a5$it" },
                    ).joinToString(" \u00b7 "),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall,
                )
                // Without write access the card shows only the name and details, and no callback
                // can be reached from it.
                if (canWrite) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TextButton(onClick = { onAdjust(ing) }) {
                            Text("调整")
                        }
                        // The quick-add button appears only when a callback was given. With the
                        // default null it is left out, and the row holds just adjust and delete.
                        onQuickAdd?.let { quickAdd ->
                            TextButton(onClick = { quickAdd(ing) }) {
                                Text("+1")
                            }
                        }
                        TextButton(onClick = { onDelete(ing) }) {
                            Text("删除")
                        }
                    }
                }
            }
        }
    }
}

/*
 * Renders one row of a lazy list of traffic products as a full-width Card whose body is
 * TrafficProductCardContent, built from the product at that index plus the canReorder flag and the
 * creating state. The same change-bit checks used for placement rows decide whether the row can be
 * skipped, and this row has no drag visuals.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import tech.brarerix.merchant.core.models.TrafficProduct

class TrafficProductItemContent(
    private val items: List<TrafficProduct>,
    private val canReorder: Boolean,
    private val creating: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    public override operator fun invoke(
        item: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        sourceInformation(`$composer`, "C152@7074L22:LazyDsl.kt#428nma")
        var `$dirty` = `$changed`
        if ((`$changed` and 6) == 0) {
            `$dirty` =
                `$dirty` or (if (`$composer`.changed(item)) 4 else 2)
        }
        if ((`$changed` and 48) == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // Skipped only when item and index are both reported unchanged (bits 2 and 16), bit 128 is
        // set, bit 1 is clear and the composer allows skipping.
        if ((`$dirty` and 147) == 146 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // Throws when index is outside items.
            val product = items[index]
            // Paired with the end call below so that the Card's slots keep a stable position.
            `$composer`.startReplaceGroup(-852266351)
            Card(Modifier.fillMaxWidth(), null, null, null, null, rememberComposableLambda(768647387, true,
                TrafficProductCardContent(product, canReorder, creating), `$composer`, 54), `$composer`, 196614, 30)
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

/*
 * Renders one row of an indexed lazy list of traffic placements as a full-width Card, skipping the
 * work when Compose reports that the row scope and index are unchanged. The row counts as dragging
 * when the shared draggingIndex equals its index, and that flag picks a remembered layer transform
 * and a remembered offset that follows dragOffsetY. All constructor state, including the API and
 * coroutine scope, is forwarded to TrafficPlacementCardContent, which draws the card body.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.TrafficPlacement
import tech.brarerix.merchant.core.models.TrafficProduct
import tech.brarerix.merchant.core.models.TrafficService
import tech.brarerix.merchant.core.network.MerchantConsoleApi

class TrafficPlacementItemContent(
    private val items: List<TrafficPlacement>,
    private val draggingIndex: MutableIntState,
    private val dragOffsetY: MutableFloatState,
    private val canReorder: Boolean,
    private val rowHeightPx: Float,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val itemsDelegate: MutableState<Any?>,
    private val products: MutableState<List<TrafficProduct>>,
    private val services: MutableState<List<TrafficService>>,
    private val toast: MutableState<String?>,
    private val pendingPay: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    public override operator fun invoke(
        item: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        sourceInformation(`$composer`, "C188@8866L26:LazyDsl.kt#428nma")
        var `$dirty` = `$changed`
        // Bits 6 of $changed describe item; if the caller left them unset, the composer compares
        // item itself and records 4 for changed or 2 for unchanged.
        if ((`$changed` and 6) == 0) {
            `$dirty` =
                `$dirty` or (if (`$composer`.changed(item)) 4 else 2)
        }
        // Same for index in bits 48: 32 means changed, 16 unchanged.
        if ((`$changed` and 48) == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // Mask 147 keeps bits 1, 2, 16 and 128, so the row is skipped only when item and index are
        // both unchanged, bit 128 came in set and bit 1 is clear; for example 2|16|128 = 146
        // skips, while a changed index gives 2|32|128, which masks to 130 and recomposes.
        if ((`$dirty` and 147) == 146 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1091073711, `$dirty`, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
            }
            // Index must stay within items or this throws.
            val placement = items[index]
            // Each start group call is matched by its end call in this order, because remembered
            // values are looked up by their position inside these groups.
            `$composer`.startReplaceGroup(-848283967)
            val isDragging = draggingIndex.intValue == index
            val modifier = Modifier.fillMaxWidth()

            // Layer block is remembered per dragging state
            `$composer`.startReplaceGroup(1081012431)
            val layerChanged = `$composer`.changed(isDragging)
            var layerBlock = `$composer`.rememberedValue()
            // Rebuilt only when isDragging differs from the last composition or nothing is stored
            // yet, so an ordinary recomposition reuses the same lambda.
            if (layerChanged || layerBlock === Composer.Empty) {
                layerBlock = fun GraphicsLayerScope.() {
                    // While dragging, the row is slightly transparent and enlarged by 2 percent.
                    alpha = if (isDragging) 0.9f else 1f
                    scaleX = if (isDragging) 1.02f else 1f
                    scaleY = if (isDragging) 1.02f else 1f
                }
                `$composer`.updateRememberedValue(layerBlock)
            }
            `$composer`.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            val layered = modifier.graphicsLayer(layerBlock as GraphicsLayerScope.() -> Unit)

            // Offset block is remembered per dragging state
            `$composer`.startReplaceGroup(1081022890)
            val offsetChanged = `$composer`.changed(isDragging)
            var offsetBlock = `$composer`.rememberedValue()
            if (offsetChanged || offsetBlock === Composer.Empty) {
                // Lambda holds the state object rather than its value, so dragOffsetY is read each
                // time the offset is evaluated; 12.6f rounds to 13 px, and rows not being dragged
                // stay at 0.
                offsetBlock = fun Density.(): IntOffset =
                    IntOffset(0, if (isDragging) dragOffsetY.floatValue.roundToInt() else 0)
                `$composer`.updateRememberedValue(offsetBlock)
            }
            `$composer`.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            val offsetModifier = layered.offset(offsetBlock as Density.() -> IntOffset)

            // Card body is a remembered lambda built from this row's placement and its index plus
            // all shared list, drag and request state.
            Card(offsetModifier, null, null, null, null, rememberComposableLambda(326821910, true,
                TrafficPlacementCardContent(canReorder, index, rowHeightPx, scope, api, placement, loading, error, itemsDelegate, products, services, toast, pendingPay, draggingIndex, dragOffsetY),
                `$composer`, 54), `$composer`, 196608, 30)
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

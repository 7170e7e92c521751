/*
 * Renders one merchant service as a row: a cover image or placeholder tile, a text column built
 * from the item's fields, and, when writing is allowed, a column with two text buttons. Every
 * visible value comes from the MerchantServiceItem. The coroutine scope, API, snackbar and the
 * loading, error, status and item-list state holders are not read here. They are only passed to
 * the two click handlers, which share them with whatever else holds the same state.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.discoverability.DiscoverabilityTagDisplay
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@Composable
internal fun ColumnScope.itemContent(
    item: MerchantServiceItem,
    canWrite: Boolean,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    status: MutableState<String?>,
    items: MutableState<List<MerchantServiceItem>>,
    snackbar: SnackbarHostState,
) {
    Row(
        modifier = Modifier.padding(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The cover slot is always 64dp with a 12dp end gap, so the text column starts at the same
        // place whether or not there is an image. A null or blank URL shows a tinted tile with a
        // placeholder glyph instead.
        val cover = item.listCoverUrl
        if (!cover.isNullOrBlank()) {
            AsyncImage(
                model = cover,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .padding(end = 12.dp)
                    .size(64.dp)
                    .clip(RoundedCornerShape(10.dp)),
            )
        } else {
            Box(
                modifier = Modifier
                    .padding(end = 12.dp)
                    .size(64.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "图",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        // weight(1f) gives this column all the width left after the cover and the optional button
        // column, so long text wraps rather than pushing the buttons off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = item.displayName,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // Attributes are added in a fixed order, and each one is skipped when it is null,
            // blank or not positive. If none qualify, the list is empty and the summary line below
            // is not drawn at all.
            val attrs =
                buildList {
                    item.categoryName?.takeIf { it.isNotBlank() }?.let(::add)
                    item.pricingTypeDisplay?.takeIf { it.isNotBlank() }?.let(::add)
                    // Duration is in minutes. 120 has remain 0 and gives "2 小时". 90 has hours 1
                    // and remain 30 and gives "1 小时 30 分钟". 45 gives "45 分钟". The minutes > 60
                    // test is reached only when remain is nonzero, so whole hours never take that
                    // branch.
                    item.duration?.takeIf { it > 0 }?.let { minutes ->
                        val hours = minutes / 60
                        val remain = minutes % 60
                        add(
                            when {
                                remain == 0 -> "$hours 小时"
                                minutes > 60 -> "$hours 小时 $remain 分钟"
                                else -> "$minutes 分钟"
                            },
                        )
                    }
                    item.capacity?.takeIf { it > 0 }?.let { add("$it 人") }
                    if (item.isFeatured) add("精选")
                    if (!item.isActive) add("已停用")
                }
            if (attrs.isNotEmpty()) {
                Text(
                    text = attrs.joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            item.description?.takeIf { it.isNotBlank() }?.let { desc ->
                Text(
                    text = desc,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                )
            }
            // The tag row is drawn only when labels returns a non-empty list, and each label
            // becomes one lazily placed chip.
            DiscoverabilityTagDisplay.labels(item.tags, item.tagsDisplay).takeIf { it.isNotEmpty() }?.let { tags ->
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(tags) { tag ->
                        ServiceTagItem(tag)
                    }
                }
            }
            // priceRange wins over basePrice, which gets a "¥" prefix; with neither, the fixed
            // "面议" text is shown. The order count is dropped only when it is null, so zero still
            // shows, for example "¥88 · 0 单".
            val price = item.priceRange ?: item.basePrice?.let { "¥$it" } ?: "面议"
            val tail = item.orderCount?.let { " · $it 单" } ?: ""
            Text(
                text = "$price$tail",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
            )
        }
        // Without write permission the buttons are left out entirely rather than shown disabled.
        if (canWrite) {
            Column(horizontalAlignment = Alignment.End) {
                // Each handler is remembered with scope, api and item as keys, so a new item or
                // API rebuilds it. The state holders and snackbar it uses are the ones captured
                // when it was last built.
                TextButton(onClick = remember(scope, api, item) { ServiceToggleClick(scope, api, item, loading, error, status, items, snackbar) }) {
                    ServiceToggleLabel(item)
                }
                TextButton(onClick = remember(scope, api, item) { DeleteServiceAction(scope, api, item, snackbar, loading, error, status, items) }, content = { DeleteButtonLabel() })
            }
        }
    }
}

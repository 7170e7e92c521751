/*
 * Shows one package as a row: an optional cropped cover thumbnail, the name with a one-line
 * summary of price and flags, and, for writers, two text buttons. Their click handlers are action
 * objects built from the item plus the same loading, error, status, list and snackbar states the
 * caller passes in, so the row holds no state of its own.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MerchantPackageItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Toggle and delete buttons appear only when canWrite is true; otherwise the row only displays the
 * package.
 */
@Composable
internal fun ColumnScope.PackageCardContent(
    item: MerchantPackageItem,
    canWrite: Boolean,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    statusState: MutableState<String?>,
    itemsState: MutableState<List<MerchantPackageItem>>,
    snackbarHostState: SnackbarHostState
) {
    Row(
        modifier = Modifier.padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null or blank cover skips the image entirely, so the text column starts at the row
        // padding with no empty placeholder.
        item.coverImage?.takeIf { it.isNotBlank() }?.let { imageUrl ->
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .padding(end = 10.dp)
                    .size(48.dp)
                    .clip(RoundedCornerShape(8.dp))
            )
        }
        // weight(1f) gives the text column all width left after the image and buttons, which keeps
        // the buttons at the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(item.displayName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            val priceText = buildString {
                append(item.packagePrice?.let { "¥${it.toDouble()}" } ?: "面议")
                item.originalPrice?.let { append("（原价 ¥${it.toDouble()}）") }
                // toInt drops any fraction, so a discount of 12.7 shows as -12%.
                item.discountPercentage?.let { append(" · -${it.toInt()}%") }
                // The service count and the two flag suffixes are appended only when they apply,
                // so a plain active package shows just its price.
                if (item.serviceIds.isNotEmpty()) append(" · ${item.serviceIds.size} 项服务")
                if (item.isFeatured) append(" · 精选")
                if (!item.isActive) append(" · 已停用")
            }
            Text(
                priceText,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f)
            )
        }
        if (canWrite) {
            TextButton(
                onClick = remember(scope, api, item) {
                    TogglePackageAction(scope, api, item, loadingState, errorState, statusState, itemsState, snackbarHostState)
                }
            ) { with(ToggleLabel(item)) { Label() } }
            TextButton(
                onClick = remember(scope, api, item) {
                    // Argument order differs from TogglePackageAction: snackbarHostState comes
                    // fourth here, before the loading state.
                    DeletePackageAction(scope, api, item, snackbarHostState, loadingState, errorState, statusState, itemsState)
                }
            ) {
                Text(stringResource(R.string.common_delete))
            }
        }
    }
}

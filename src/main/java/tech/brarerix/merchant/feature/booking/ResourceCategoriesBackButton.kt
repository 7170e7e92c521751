/*
 * Draws a back-arrow icon button that calls onBack when tapped. The auto-mirrored icon flips in
 * right-to-left layouts and carries a content description for accessibility.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ResourceCategoriesBackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
            )
        },
    )
}

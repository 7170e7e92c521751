/*
 * Describes one entry with an id, a title string resource and a vector icon.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.ui.graphics.vector.ImageVector

data class MoreItem(val id: String, val titleRes: Int, val icon: ImageVector)

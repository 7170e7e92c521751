/*
 * Shows a back-arrow icon button that calls the onBack callback given at construction. The
 * auto-mirrored arrow flips in right-to-left layouts, and its content description labels the
 * button for accessibility services.
 */
package tech.brarerix.merchant.feature.kitchen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class NavigationIconContent(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
            )
        }
    }
}

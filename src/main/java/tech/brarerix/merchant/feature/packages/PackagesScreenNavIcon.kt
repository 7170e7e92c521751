/*
 * Back button for the top bar. It calls onBack when pressed and uses the auto-mirrored arrow,
 * which flips direction in right-to-left layouts.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Suppress("FunctionName")
@Composable
private fun PackagesScreenNavIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

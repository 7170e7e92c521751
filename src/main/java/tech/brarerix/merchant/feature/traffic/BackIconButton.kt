/*
 * Renders a back-arrow icon button that calls the supplied onBack when tapped, packaged as an
 * object usable wherever a composable lambda is expected.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class BackIconButton(
  private val onBack: () -> Unit,
) : @Composable (() -> Unit) {
  @Composable
  override fun invoke() {
    IconButton(onClick = onBack) {
      // The auto-mirrored arrow flips in right-to-left layouts, and the "back" description is what
      // accessibility services announce.
      Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "back")
    }
  }
}

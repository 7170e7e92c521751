/*
 * Top-bar icon button that shows the given icon content and calls onBack when tapped.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** 顶栏返回按钮 */
internal class ServicesBackButton(
  private val onBack: () -> Unit,
  private val icon: @Composable () -> Unit,
) {
  @Composable
  operator fun invoke() {
    IconButton(
      onClick = onBack,
      content = icon,
    )
  }
}

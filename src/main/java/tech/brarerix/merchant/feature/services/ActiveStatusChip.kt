/*
 * Filter chip bound to a shared status state: it shows as selected while the state holds "active",
 * and tapping it writes "active".
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** 状态筛选："active" */
internal class ActiveStatusChip(
  private val status: MutableState<String?>,
  private val label: @Composable () -> Unit,
) {
  @Composable
  operator fun invoke() {
    val selected = status.value == "active"
    // Remembered once; it captures the state holder rather than its value, so later writes still
    // reach it.
    val onClick = remember { { status.value = "active" } }
    FilterChip(
      selected = selected,
      onClick = onClick,
      label = label,
    )
  }
}

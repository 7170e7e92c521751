/*
 * Filter chip for no status filter: it shows as selected while the shared status is null, and
 * tapping it clears the status to null.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** 状态筛选：全部（status 为 null） */
internal class AllStatusChip(
  private val status: MutableState<String?>,
  private val label: @Composable () -> Unit,
) {
  @Composable
  operator fun invoke() {
    val selected = status.value == null
    // Remembered once; it shares this state with the active and inactive chips, so at most one of
    // the three is selected.
    val onClick = remember { { status.value = null } }
    FilterChip(
      selected = selected,
      onClick = onClick,
      label = label,
    )
  }
}

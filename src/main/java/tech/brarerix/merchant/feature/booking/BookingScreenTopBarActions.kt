/*
 * Builds the top bar action buttons for the booking screen. The waitlist and resources buttons are
 * always shown, while rules and slot generation need canWriteBooking. The new button sets
 * showCreateState to true. The refresh button calls reload with the given coroutine scope and api,
 * plus the shared loading, error and days states. The screen passes those states in as
 * MutableState objects.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.models.CalendarDay
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** TopAppBar `actions` slot for [BookingScreen]. */
internal fun bookingScreenTopBarActions(
  onOpenWaitlist: () -> Unit,
  onOpenResources: () -> Unit,
  access: AccessSnapshot,
  onOpenRules: () -> Unit,
  onOpenGenerateSlots: () -> Unit,
  scope: CoroutineScope,
  api: MerchantConsoleApi,
  showCreateState: MutableState<Boolean>,
  loadingState: MutableState<Boolean>,
  errorState: MutableState<String?>,
  daysState: MutableState<List<CalendarDay>>,
): @Composable RowScope.() -> Unit = {
  TextButton(
    onClick = onOpenWaitlist,
    content = { Text("候补") },
  )
  TextButton(
    onClick = onOpenResources,
    content = { Text("资源") },
  )
  // Rule editing and slot generation need booking write access
  if (access.canWriteBooking) {
    // Without write access, both buttons are left out of the row entirely rather than shown
    // disabled.
    TextButton(
      onClick = onOpenRules,
      content = { Text("规则") },
    )
    TextButton(
      onClick = onOpenGenerateSlots,
      content = { Text("生成场次") },
    )
  }
  TextButton(
    onClick = { showCreateState.value = true },
    content = { Text("新建") },
  )
  TextButton(
    onClick = { reload(scope, loadingState, errorState, api, daysState) },
    content = { Text("刷新") },
  )
}

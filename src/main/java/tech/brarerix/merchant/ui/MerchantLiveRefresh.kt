package tech.brarerix.merchant.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import tech.brarerix.merchant.core.network.OrderLiveStream

@Composable
fun MerchantLiveRefresh(
  liveStream: OrderLiveStream,
  key: String,
  onRefresh: suspend () -> Unit,
) {
  // Keyed on stream and key: a change disposes the old registration before registering the new
  // one. The handler calls the latest onRefresh, so a refresh sees the caller's current state.
  val latestRefresh by rememberUpdatedState(onRefresh)
  DisposableEffect(liveStream, key) {
    liveStream.addRefreshHandler(key) { latestRefresh() }
    // Removed on leaving composition so the stream holds no handler for this key.
    onDispose { liveStream.removeRefreshHandler(key) }
  }
}

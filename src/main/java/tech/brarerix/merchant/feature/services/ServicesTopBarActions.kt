/*
 * Top-bar actions for the services list: a create button that only sets the creating flag, and a
 * reload button that passes the shared loading, error, status and items holders to reload in the
 * given scope.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** 顶栏操作：有写权限时显示新建按钮，另有重新加载按钮 */
internal class ServicesTopBarActions(
  private val canWrite: Boolean,
  private val coroutineScope: CoroutineScope,
  private val api: MerchantConsoleApi,
  private val creating: MutableState<Boolean>,
  private val loading: MutableState<Boolean>,
  private val error: MutableState<String?>,
  private val status: MutableState<String?>,
  private val items: MutableState<List<MerchantServiceItem>>,
  private val createIcon: @Composable () -> Unit,
  private val reloadLabel: @Composable RowScope.() -> Unit,
) {
  @Composable
  operator fun invoke() {
    // Without write access, the create button is not composed at all rather than shown disabled.
    if (canWrite) {
      val onCreate = remember { { creating.value = true } }
      IconButton(
        onClick = onCreate,
        content = createIcon,
      )
    }
    // The lambda is rebuilt only when the scope or api changes; the state holders captured at
    // first composition stay in use.
    val onReload = remember(coroutineScope, api) {
      { reload(coroutineScope, loading, error, api, status, items) }
    }
    TextButton(
      onClick = onReload,
      content = reloadLabel,
    )
  }
}

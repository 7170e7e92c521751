/*
 * Retry button placed in a row that reloads the wall lease list. It calls the shared reload
 * helper, which updates the loading, error and items states passed in.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.MerchantWallLease
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/**
 * Each state is a MutableState owned by the caller, so the reload's results show up on that
 * caller's screen.
 */
private class WallLeaseReloadButton(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val items: MutableState<List<MerchantWallLease>>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The click handler is recreated only when the coroutine scope or the api changes.
        TextButton(onClick = remember(this.scope, api) {
            {
                // Inside invoke, scope names the RowScope parameter, so this.scope is needed to
                // reach the CoroutineScope field.
                wallLeaseReload(scope = this.scope, loading = loading, error = error, api = api, items = items)
            }
        }) { Text("重试") }
    }
}

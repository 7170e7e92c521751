/*
 * Supplies the row actions for the resource category list. A create button, shown only when
 * canWrite is true, just sets showCreate. A refresh button reloads the categories through the
 * shared loading, error and list states.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.core.models.ResourceCategoryDetail
import tech.brarerix.merchant.core.network.MerchantConsoleApi

@Composable
internal fun RowScope.ResourceCategoriesActions(
    canWrite: Boolean,
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    showCreate: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    categories: MutableState<List<ResourceCategoryDetail>>,
) {
    if (canWrite) {
        TextButton(
            onClick = {
                showCreate.value = true
            },
            content = {
                Text("新增")
            },
        )
    }
    // The lambda is remembered with scope and api as keys, so recompositions reuse it. It keeps
    // the state holders captured on first composition until scope or api changes.
    val reload = remember(scope, api) {
        {
            reloadResourceCategories(
                scope = scope,
                loading = loading,
                error = error,
                api = api,
                categories = categories,
            )
        }
    }
    TextButton(
        onClick = reload,
        content = {
            Text("刷新")
        },
    )
}

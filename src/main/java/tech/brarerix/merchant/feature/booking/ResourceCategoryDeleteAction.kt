/*
 * Wraps deleting one resource category as a () -> Unit, so it can serve directly as a click
 * handler. Each call launches the delete in the given scope. On success it reloads the shared
 * category list, and on failure it writes the message into error.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.ResourceCategoryDetail
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class ResourceCategoryDeleteAction(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val detail: ResourceCategoryDetail,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val categories: MutableState<List<ResourceCategoryDetail>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val id = detail.id
            // Only a successful delete triggers a reload; a failure shows its message.
            runCatching { api.deleteResourceCategory(id) }.onSuccess {
                // The reload runs through the same scope and shares the loading and error states
                // with the list screen.
                reloadResourceCategories(
                    scope = scope,
                    loading = loading,
                    error = error,
                    api = api,
                    categories = categories,
                )
            }.onFailure { error.value = it.message ?: "删除失败" }
        }
    }
}

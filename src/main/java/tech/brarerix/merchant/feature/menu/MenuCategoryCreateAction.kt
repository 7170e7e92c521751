/*
 * Wraps category creation in a suspend action that a coroutine calls; it reports back through the
 * shared MutableState holders and the callback, not a return value.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.MenuCategoryCreateBody
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** “添加”按钮的点击操作：调用创建分类 API，成功后清空输入并通知父级刷新；请求失败时把错误填进 errorState。 */
internal class MenuCategoryCreateAction(
    private val api: MerchantConsoleApi,
    private val nameState: MutableState<String>,
    private val onChanged: () -> Unit,
    private val errorState: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // runCatching turns any exception from the API call into the failure branch, so only its
        // message, which may be null, reaches errorState.
        runCatching {
            api.createMenuCategory(
                MenuCategoryCreateBody(
                    name = nameState.value.trim(),
                )
            )
        }
            .onSuccess {
                // The name is sent trimmed, so "  Drinks " is created as "Drinks"; the field is
                // cleared only on success, so the typed text stays after a failure.
                nameState.value = ""
                onChanged()
            }
            .onFailure { errorState.value = it.message }
    }
}

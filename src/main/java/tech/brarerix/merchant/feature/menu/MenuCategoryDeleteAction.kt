/*
 * Wraps deletion of one category, fixed at construction, in a suspend action whose result shows up
 * only in the shared states.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.MenuCategoryItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** 删除分类操作：删除成功后从本地分类列表移除该项；请求失败时把错误填进 errorState。 */
internal class MenuCategoryDeleteAction(
    private val api: MerchantConsoleApi,
    private val cat: MenuCategoryItem,
    private val localCatsState: MutableState<List<MenuCategoryItem>>,
    private val errorState: MutableState<String?>,
) {
    suspend operator fun invoke() {
        runCatching { api.deleteMenuCategory(cat.id) }
            .onSuccess {
                // Matches by id, not whole-object equality, and assigns a new list instead of
                // mutating, so Compose sees the change.
                localCatsState.value = localCatsState.value.filterNot { c -> c.id == cat.id }
            }
            .onFailure { errorState.value = it.message }
    }
}

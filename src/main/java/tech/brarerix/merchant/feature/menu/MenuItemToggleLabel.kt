/*
 * Supplies the text for a toggle button inside a Row; the class is private, so only this file can
 * build it.
 */
package tech.brarerix.merchant.feature.menu

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MenuItemRecord

/** 根据商品当前 isActive 决定按钮文案：已启用时显示 common_disable，否则显示 common_enable。 */
private class MenuItemToggleLabel(
    private val item: MenuItemRecord,
) {
    /**
     * isActive is read from the record held since construction each time this composes.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            if (item.isActive) stringResource(R.string.common_disable)
            else stringResource(R.string.common_enable)
        )
    }
}

package tech.brarerix.merchant.feature.more

import androidx.compose.runtime.Composable
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.menu.MenuScreen

/** The "menu" destination of MoreNavHost: menu management, editable when the role may write the menu. */
@Composable
internal fun MenuRoute(api: MerchantConsoleApi, access: AccessSnapshot, onBack: () -> Unit) {
    MenuScreen(api, access.canWriteMenu, onBack)
}

package tech.brarerix.merchant.feature.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.store.StoreQrScreen

/**
 * The dashboard's store QR destination: "_" and a coupon id of 0 or less, the placeholders the
 * home route sends for absent values, mean none.
 */
@Composable
internal fun DashboardStoreQrRoute(api: MerchantConsoleApi, nav: NavHostController, entry: NavBackStackEntry) {
    val intent = entry.arguments?.getString("intent")
    val couponId = entry.arguments?.getString("couponId")?.toIntOrNull()
    val onBack = remember(nav) { { nav.popBackStack(); Unit } }
    StoreQrScreen(api, onBack, intent?.takeIf { it != "_" }, couponId?.takeIf { it > 0 })
}

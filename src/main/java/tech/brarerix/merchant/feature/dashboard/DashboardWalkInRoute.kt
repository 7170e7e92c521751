package tech.brarerix.merchant.feature.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.walkin.WalkInScreen

/**
 * The dashboard's walk-in destination: resource id and filter come from the back stack entry, and
 * their placeholders (0 and "all") mean none.
 */
@Composable
internal fun DashboardWalkInRoute(api: MerchantConsoleApi, nav: NavHostController, entry: NavBackStackEntry) {
    val resourceId = entry.arguments?.getInt("resourceId")?.takeIf { it > 0 }
    val filter = entry.arguments?.getString("filter")?.takeIf { it != "all" }
    val onBack = remember(nav) { { nav.popBackStack(); Unit } }
    val onOpenDining: (Int) -> Unit = remember(nav) { { id -> nav.navigate("dining/$id/0") } }
    WalkInScreen(api, onBack, onOpenDining, resourceId, filter)
}

package tech.brarerix.merchant.feature.dashboard

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.notifications.NotificationsScreen

/**
 * Notification center route. Tap notif → navigate ke `detail/{id}`.
 */
internal fun DashboardNotificationsDestination(
	api: MerchantConsoleApi,
	nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
	{
		val onBack = remember(nav) { { nav.popBackStack(); Unit } }
		val onDetail: (Int) -> Unit = remember(nav) { { id -> nav.navigate("detail/$id") } }
		NotificationsScreen(api = api, onBack = onBack, onDetail = onDetail)
	}

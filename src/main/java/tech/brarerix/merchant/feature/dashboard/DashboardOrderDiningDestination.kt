/*
 * Builds the dining route body for an existing order: it reads orderId and an optional guestId
 * from the entry and opens OrderDiningScreen with live set to null, the access snapshot and a
 * remembered back callback.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.orders.OrderDiningScreen

/**
 * Dining order untuk pesanan existing. Argumen `guestId` opsional;
 * nilai <= 0 dianggap tidak ada guest (null).
 */
internal fun DashboardOrderDiningDestination(
	api: MerchantConsoleApi,
	snapshot: AccessSnapshot,
	nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
	destination@{ entry ->
		val orderId = entry.arguments?.getInt("orderId") ?: return@destination
		// Bundle.getInt gives 0 for a missing key, so takeIf turns 0 or negatives into null; for
		// example dining/42/0 gives null, while dining/42/7 gives 7.
		val guestIdArg = entry.arguments?.getInt("guestId")?.takeIf { it > 0 }
		val onBack = remember(nav) { { nav.popBackStack(); Unit } }
		OrderDiningScreen(
			orderId = orderId,
			live = null,
			api = api,
			access = snapshot,
			initialGuestId = guestIdArg,
			onBack = onBack,
		)
	}

/*
 * Builds the order-detail route body: it reads the integer orderId from the back-stack entry,
 * renders nothing when the entry has no arguments bundle, and gives OrderDetailScreen the access
 * snapshot plus back and dining callbacks.
 */
package tech.brarerix.merchant.feature.dashboard

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.orders.OrderDetailScreen

/**
 * Detail order (`detail/{orderId}`): lihat detail order, lalu aksi Dining
 * (→ `dining/{orderId}/0`, OrderDiningScreen tanpa guest).
 */
internal fun DashboardOrderDetailDestination(
	api: MerchantConsoleApi,
	snapshot: AccessSnapshot,
	nav: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
	destination@{ entry ->
		val orderId = entry.arguments?.getInt("orderId") ?: return@destination
		// The callbacks are remembered with nav as the key, so recompositions keep the same lambda
		// instances until the controller changes.
		val onBack = remember(nav) { { nav.popBackStack(); Unit } }
		// The guest segment is always 0, which the dining destination turns into no guest.
		val onOpenDining: (Int) -> Unit = remember(nav) { { id -> nav.navigate("dining/$id/0") } }
		OrderDetailScreen(
			orderId = orderId,
			api = api,
			access = snapshot,
			onBack = onBack,
			onOpenDining = onOpenDining,
		)
	}

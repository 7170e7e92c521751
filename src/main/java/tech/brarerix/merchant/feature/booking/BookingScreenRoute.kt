/*
 * Wraps the main booking screen, handing it the API, the access snapshot and an optional live
 * order stream. Each of the screen's open callbacks becomes a navigation call by route string. The
 * scope and back stack entry are taken but not read.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.network.OrderLiveStream

internal class BookingScreenRoute(
    private val api: MerchantConsoleApi,
    private val access: AccessSnapshot,
    private val liveStream: OrderLiveStream?,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        BookingScreen(
            api,
            access,
            liveStream,
            onOpenOrder = { id -> nav.navigate("detail/$id") },
            onOpenWaitlist = { nav.navigate("waitlist") },
            onOpenResources = { nav.navigate("resources") },
            onOpenRules = { nav.navigate("rules") },
            onOpenGenerateSlots = { nav.navigate("generate_slots") },
        )
    }
}

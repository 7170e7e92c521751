/*
 * Wraps the resource categories screen, giving it the API, the booking write permission from the
 * access snapshot and a back action that pops the navigation stack. The scope and entry parameters
 * are ignored.
 */
package tech.brarerix.merchant.feature.booking

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class ResourceCategoriesRoute(
    private val api: MerchantConsoleApi,
    private val access: AccessSnapshot,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        ResourceCategoriesScreen(
            api = api,
            canWriteBooking = access.canWriteBooking,
            onBack = { nav.popBackStack() },
        )
    }
}

/*
 * Supplies row content holding one text button that reloads the cohost offers through
 * wallCohostReload, sharing the given loading, error and offers state holders.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import tech.brarerix.merchant.core.models.MerchantWallCohostOffer
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class WallCohostActions(
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val offers: MutableState<List<MerchantWallCohostOffer>>
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The click passes the state holders themselves, not their current values, so
        // wallCohostReload receives the same holders the screen reads.
        TextButton(
            onClick = { wallCohostReload(scope, api, loading, error, offers) },
            content = `ComposableSingletons$BanquetScreensKt`.lambda_6
        )
    }
}

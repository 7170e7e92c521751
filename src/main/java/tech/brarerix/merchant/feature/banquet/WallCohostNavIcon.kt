/*
 * Icon button content that runs the given back callback on each click.
 */
package tech.brarerix.merchant.feature.banquet

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class WallCohostNavIcon(
    private val back: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // back is handed over unwrapped as the click handler.
        IconButton(
            onClick = back,
            content = `ComposableSingletons$BanquetScreensKt`.lambda_5
        )
    }
}

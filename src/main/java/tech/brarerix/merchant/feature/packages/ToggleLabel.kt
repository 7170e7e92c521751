/*
 * Gives the text for a package's enable/disable control, naming the action opposite to the
 * package's current isActive state.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import tech.brarerix.merchant.R

internal class ToggleLabel(private val item: tech.brarerix.merchant.core.models.MerchantPackageItem) {
    @Composable
    fun RowScope.Label() {
        Text(
            if (item.isActive) stringResource(R.string.common_disable) else stringResource(R.string.common_enable),
        )
    }
}

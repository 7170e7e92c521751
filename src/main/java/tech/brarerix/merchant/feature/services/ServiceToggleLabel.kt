/*
 * Labels the toggle with the action a click would take: the disable string for an active item and
 * the enable string otherwise.
 */
package tech.brarerix.merchant.feature.services

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MerchantServiceItem

@Composable
internal fun RowScope.ServiceToggleLabel(item: MerchantServiceItem) {
    Text(if (item.isActive) stringResource(R.string.common_disable) else stringResource(R.string.common_enable))
}

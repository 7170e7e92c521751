/*
 * Supplies the dashboard top bar's two icon buttons from callbacks and state captured at
 * construction. The notifications button shows a badge built from the shared unread count. The
 * scan button passes all captured callbacks, the coroutine scope, the API client and the
 * device-pairing preview state to openScan, which handles where a scanned code leads.
 */
package tech.brarerix.merchant.feature.dashboard

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.DeviceClaimPreview
import tech.brarerix.merchant.core.network.MerchantConsoleApi

/** Top-bar actions: notifications and scan. */
internal class DashboardTopBarActions(
    private val onOpenNotifications: () -> Unit,
    private val context: Context,
    private val onOpenOrder: (Int) -> Unit,
    private val onOpenOrdersSearch: (String) -> Unit,
    private val onAcceptInvite: (String) -> Unit,
    private val scope: CoroutineScope,
    private val api: MerchantConsoleApi,
    private val onOpenDining: (Int, Int?) -> Unit,
    private val onOpenWalkIn: (Int?, String?) -> Unit,
    private val onOpenStoreQr: (String?, Int?) -> Unit,
    private val onOpenLoyaltyCustomer: (Int) -> Unit,
    private val unreadState: MutableIntState,
    private val devicePairPreviewState: MutableState<DeviceClaimPreview?>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The badge is built from the shared unread state itself, not from a copied count, and is
        // rebuilt on each recomposition.
        IconButton(onClick = onOpenNotifications) { DashboardTopBarBadge(unreadState)() }
        // The lambda runs openScan only on tap. Arguments are positional, and several callbacks
        // share a type (onOpenOrder and onOpenLoyaltyCustomer, onOpenOrdersSearch and
        // onAcceptInvite), so a swapped pair would still compile.
        IconButton(
            onClick = {
                openScan(
                    context, onOpenOrder, onOpenOrdersSearch, onAcceptInvite, scope, api,
                    devicePairPreviewState, onOpenDining, onOpenWalkIn, onOpenStoreQr,
                    onOpenLoyaltyCustomer,
                )
            },
        ) { Icon(Icons.Outlined.QrCodeScanner, contentDescription = stringResource(R.string.scan_title)) }
    }
}

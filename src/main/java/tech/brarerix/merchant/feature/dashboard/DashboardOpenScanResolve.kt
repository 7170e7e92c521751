package tech.brarerix.merchant.feature.dashboard

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.DeviceClaimPreview
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.scan.MerchantQRScanRouter
import tech.brarerix.merchant.core.scan.MerchantScanRoute

internal suspend fun resolveOpenScan(
    api: MerchantConsoleApi,
    raw: String,
    onOpenOrder: (Int) -> Unit,
    onOpenDining: (Int, Int?) -> Unit,
    onOpenWalkIn: (Int, String?) -> Unit,
    onOpenStoreQr: (String?, Int?) -> Unit,
    onOpenLoyaltyCustomer: (Int) -> Unit,
    onOpenOrdersSearch: (String) -> Unit,
    devicePairPreview: MutableState<DeviceClaimPreview?>,
    context: Context,
) {
    // Any exception from resolveScan other than cancellation, not only network errors, falls
    // through to the local parse below.
    runCatching { api.resolveScan(raw) }
        .onSuccess {
            // Arguments are positional and ordered differently from this function's parameters, so
            // reorder them with care.
            applyResolved(
                onOpenDining,
                onOpenWalkIn,
                context,
                onOpenOrder,
                onOpenStoreQr,
                onOpenOrdersSearch,
                onOpenLoyaltyCustomer,
                devicePairPreview,
                it,
            )
        }
        .onFailure {
            if (it is CancellationException) throw it
            // When server resolution fails, a walk-in table code can still be opened
            // from the locally parsed route; anything else shows an error toast.
            val route = MerchantQRScanRouter.parse(raw)
            when (route) {
                is MerchantScanRoute.WalkInTable -> onOpenWalkIn(route.resourceId, null)
                else -> {
                    // A null or blank exception message falls back to the generic
                    // unrecognized-scan text.
                    val msg = it.message?.takeIf(String::isNotBlank) ?: context.getString(
                        R.string.scan_unrecognized,
                    )
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                }
            }
        }
}

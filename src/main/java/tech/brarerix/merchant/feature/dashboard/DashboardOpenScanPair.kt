/*
 * Fetches a claim preview for a scanned device-pairing code and stores it in Compose state for the
 * UI, or shows a long toast on failure and leaves that state unchanged.
 */
package tech.brarerix.merchant.feature.dashboard

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.DeviceClaimPreview
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.scan.MerchantScanRoute

internal suspend fun pairDeviceFromScan(
    api: MerchantConsoleApi,
    route: MerchantScanRoute,
    devicePairPreview: MutableState<DeviceClaimPreview?>,
    context: Context,
) {
    // The unchecked cast throws ClassCastException for any other route, so callers must pass only
    // DevicePair routes.
    val pairRoute = route as MerchantScanRoute.DevicePair
    // A null claim token or display code is sent as an empty string.
    runCatching { api.deviceClaimPreview(pairRoute.claimToken ?: "", pairRoute.displayCode ?: "") }
        .onSuccess { devicePairPreview.value = it }
        .onFailure {
            // A null or blank exception message falls back to the generic pairing-failed string.
            val msg = it.message?.takeIf(String::isNotBlank)
                ?: context.getString(R.string.device_pair_failed)
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
}

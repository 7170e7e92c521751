/*
 * Requests a guest checkout QR code for an order, stores the response and opens its display,
 * holding a shared busy flag during the call.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.GuestCheckoutQrcodeIssueResponse

suspend fun issueGuestQr(
    busy: androidx.compose.runtime.MutableState<Boolean>,
    api: tech.brarerix.merchant.core.network.MerchantConsoleApi,
    orderId: Int,
    guestCheckout: MutableState<GuestCheckoutQrcodeIssueResponse?>,
    showGuestQr: MutableState<Boolean>,
    onShowMessage: (String) -> Unit,
) {
    busy.value = true
    // Passes false here; the refresh path passes true.
    runCatching { api.issueGuestCheckoutQrcode(orderId, false) }
        .onSuccess {
            guestCheckout.value = it
            showGuestQr.value = true
        }
        .onFailure { onShowMessage(it.message ?: "生成结账码失败") }
    busy.value = false
}

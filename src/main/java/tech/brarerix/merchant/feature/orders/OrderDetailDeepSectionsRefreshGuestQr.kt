/*
 * Re-requests an order's guest checkout QR code and replaces the stored response, reporting
 * failures through the message callback.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.models.GuestCheckoutQrcodeIssueResponse

suspend fun refreshGuestQr(
    busy: androidx.compose.runtime.MutableState<Boolean>,
    api: tech.brarerix.merchant.core.network.MerchantConsoleApi,
    orderId: Int,
    guestCheckout: MutableState<GuestCheckoutQrcodeIssueResponse?>,
    onShowMessage: (String) -> Unit,
) {
    busy.value = true
    // Only this true flag and the untouched display state differ from the issue path.
    runCatching { api.issueGuestCheckoutQrcode(orderId, true) }
        .onSuccess { guestCheckout.value = it }
        .onFailure { onShowMessage(it.message ?: "刷新失败") }
    busy.value = false
}

/*
 * Submits a wall cohost request for an order using the typed note; on success it reports
 * confirmation, hides the request form and clears the note.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableState

suspend fun requestWallCohost(
    busy: androidx.compose.runtime.MutableState<Boolean>,
    api: tech.brarerix.merchant.core.network.MerchantConsoleApi,
    orderId: Int,
    wallNote: MutableState<String>,
    onShowMessage: (String) -> Unit,
    showWallCohost: MutableState<Boolean>,
) {
    busy.value = true
    // The note is trimmed, so whitespace-only input is sent as empty.
    runCatching { api.requestWallCohost(orderId, wallNote.value.trim()) }
        .onSuccess {
            onShowMessage("共播申请已提交")
            showWallCohost.value = false
            wallNote.value = ""
        }
        .onFailure { onShowMessage(it.message ?: "提交失败") }
    busy.value = false
}

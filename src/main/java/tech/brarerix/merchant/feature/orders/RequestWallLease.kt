/*
 * Submits a screen-lease request for an order, reports the outcome through onShowMessage and keeps
 * busy set while the call runs.
 */
package tech.brarerix.merchant.feature.orders

import androidx.compose.runtime.MutableState
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal suspend fun requestWallLease(
    busy: MutableState<Boolean>,
    api: MerchantConsoleApi,
    orderId: Int,
    wallNote: MutableState<String>,
    attachCohost: MutableState<Boolean>,
    onShowMessage: (String) -> Unit,
    showWallLease: MutableState<Boolean>,
) {
    busy.value = true
    runCatching {
        api.requestWallLease(orderId, wallNote.value.trim(), attachCohost.value)
    }.onSuccess {
        onShowMessage("租屏申请已提交")
        // The dialog flag and the note are reset only on success; on failure both keep their
        // values, so the user's input is still there.
        showWallLease.value = false
        wallNote.value = ""
    }.onFailure { onShowMessage(it.message ?: "提交失败") }
    // This line runs after success and after failure, because runCatching keeps the exception from
    // escaping before it.
    busy.value = false
}

/*
 * On invoke, selects the table for the QR code view, clears any previous payload and launches
 * loadQrcodePayload in the given scope with the loading, payload and message holders.
 */
package tech.brarerix.merchant.feature.walkin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.brarerix.merchant.core.models.PosTableItem
import tech.brarerix.merchant.core.models.PosTableQrcodePayload
import tech.brarerix.merchant.core.network.MerchantConsoleApi

internal class ShowQrcodeAction(
    private val table: PosTableItem,
    private val scope: CoroutineScope,
    private val qrcodeTargetState: MutableState<PosTableItem?>,
    private val qrcodePayloadState: MutableState<PosTableQrcodePayload?>,
    private val qrcodeLoadingState: MutableState<Boolean>,
    private val api: MerchantConsoleApi,
    private val messageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        qrcodeTargetState.value = table
        // The payload is cleared before the launch so that a payload from an earlier table is not
        // left in place while the new one loads.
        qrcodePayloadState.value = null
        scope.launch { loadQrcodePayload(qrcodeLoadingState, api, table, qrcodePayloadState, messageState) }
    }
}

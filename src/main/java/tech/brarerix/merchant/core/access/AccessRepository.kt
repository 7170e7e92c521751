/*
 * Holds the latest access response in a state flow that starts as null and is replaced by refresh
 * or a store switch. A switch confirms the returned merchant and its stores in ActiveMerchantStore
 * before publishing the response, and reset clears both. The picker check and snapshot read the
 * current value without fetching.
 */
package tech.brarerix.merchant.core.access

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tech.brarerix.merchant.core.models.AccessResponse
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.session.ActiveMerchantStore

/**
 * 拉取并持有当前权益，商户切换后更新。
 */
class AccessRepository(
    private val api: MerchantConsoleApi,
    private val activeMerchantStore: ActiveMerchantStore,
) {
    private val _access = MutableStateFlow<AccessResponse?>(null)
    val access: StateFlow<AccessResponse?> = _access.asStateFlow()

    suspend fun refresh() {
        _access.value = api.fetchAccess()
    }

    /**
     * False while nothing has been loaded yet.
     */
    fun needsStorePicker(): Boolean =
        _access.value?.let { activeMerchantStore.needsStorePicker(it.availableStores) } ?: false

    /** 商户切换：请求切换成功后确认所选商户并更新权益 */
    suspend fun switchStore(merchantId: Int) {
        // If this call throws, neither the selection nor the flow changes.
        val response = api.switchStore(merchantId)
        activeMerchantStore.confirmSelection(response.merchantId, response.availableStores)
        _access.value = response
    }

    fun reset() {
        _access.value = null
        activeMerchantStore.clear()
    }

    fun snapshot(): AccessSnapshot = AccessSnapshot(_access.value)
}

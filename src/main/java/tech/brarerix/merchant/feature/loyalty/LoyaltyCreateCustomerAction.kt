/*
 * Creates a loyalty customer from the phone and name fields, then closes the create form, sets a
 * success message and reloads the screen state. If building the request or the API call fails,
 * only message is set, so the form stays open with its input intact.
 */
package tech.brarerix.merchant.feature.loyalty

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import tech.brarerix.merchant.core.models.LoyaltyCouponRecord
import tech.brarerix.merchant.core.models.LoyaltyCustomer
import tech.brarerix.merchant.core.models.LoyaltyCustomerCreateBody
import tech.brarerix.merchant.core.models.LoyaltyOverview
import tech.brarerix.merchant.core.models.LoyaltyProgramRecord
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

private suspend fun createLoyaltyCustomerAction(
    scope: CoroutineScope,
    api: MerchantConsoleApi,
    phone: MutableState<String>,
    name: MutableState<String>,
    showCreate: MutableState<Boolean>,
    message: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    tabIndex: MutableIntState,
    overview: MutableState<LoyaltyOverview?>,
    search: MutableState<String>,
    customers: MutableState<List<LoyaltyCustomer>>,
    tiers: MutableState<List<LoyaltyTierConfigRecord>>,
    coupons: MutableState<List<LoyaltyCouponRecord>>,
    program: MutableState<LoyaltyProgramRecord?>,
) {
    runCatching {
        // Both fields are trimmed; a name that is empty after trimming, such as "  ", is sent as
        // null, while phone is sent even when it is empty.
        val body = LoyaltyCustomerCreateBody(phone.value.trim(), name.value.trim().ifBlank { null })
        api.createLoyaltyCustomer(body)
    }
        .onSuccess {
            showCreate.value = false
            message.value = "已创建会员"
            // Runs only after a successful create, with the same state holders the caller passed
            // in.
            reload(scope, loading, error, api, tabIndex, overview, search, customers, tiers, coupons, program)
        }.onFailure { message.value = it.message ?: "创建失败" }
}

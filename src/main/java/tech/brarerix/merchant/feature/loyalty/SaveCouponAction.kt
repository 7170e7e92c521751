/*
 * Saves a coupon from edited form fields. It builds an upsert body, then creates or patches the
 * coupon through the API. On success it closes the editor and calls reload to refresh every
 * loyalty state holder passed in. On failure the exception's message is put into message and the
 * editor stays open.
 */
package tech.brarerix.merchant.feature.loyalty

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import tech.brarerix.merchant.core.models.LoyaltyCouponRecord
import tech.brarerix.merchant.core.models.LoyaltyCouponUpsertBody
import tech.brarerix.merchant.core.models.LoyaltyCustomer
import tech.brarerix.merchant.core.models.LoyaltyOverview
import tech.brarerix.merchant.core.models.LoyaltyProgramRecord
import tech.brarerix.merchant.core.models.LoyaltyTierConfigRecord
import tech.brarerix.merchant.core.network.MerchantConsoleApi

private suspend fun saveCoupon(
    coupon: LoyaltyCouponRecord,
    nameZh: MutableState<String>,
    value: MutableState<String>,
    api: MerchantConsoleApi,
    showCouponEdit: MutableState<LoyaltyCouponRecord?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    tabIndex: MutableIntState,
    overview: MutableState<LoyaltyOverview?>,
    search: MutableState<String>,
    customers: MutableState<List<LoyaltyCustomer>>,
    tiers: MutableState<List<LoyaltyTierConfigRecord>>,
    coupons: MutableState<List<LoyaltyCouponRecord>>,
    program: MutableState<LoyaltyProgramRecord?>,
    message: MutableState<String?>,
) {
    // A blank or whitespace-only name becomes null, and the same trimmed text fills both nameZh
    // and name. discountType keeps the coupon's own type, or "fixed" if it has none. Text that
    // doesn't parse as a number, such as "abc", gives a null discountValue.
    val body =
        LoyaltyCouponUpsertBody(
            nameZh = nameZh.value.trim().ifBlank { null },
            name = nameZh.value.trim().ifBlank { null },
            discountType = coupon.discountType ?: "fixed",
            discountValue = value.value.toDoubleOrNull(),
            isActive = true,
        )
    // A coupon with id 0 has not been saved yet.
    runCatching {
        if (coupon.id == 0) api.createLoyaltyCoupon(body) else api.patchLoyaltyCoupon(coupon.id, body)
    }.onSuccess {
        showCouponEdit.value = null
        reload(scope, loading, error, api, tabIndex, overview, search, customers, tiers, coupons, program)
    }.onFailure {
        message.value = it.message
    }
}

/*
 * Holds the decoded result of resolving a merchant scan as one flat kotlinx.serialization data
 * class. Every property has a default, so a response that carries only the keys for one kind of
 * scan still decodes, and the unrelated fields stay at their defaults. Nested values are decoded
 * into DeviceClaimTargetMerchant and DeviceClaimAgencyContact.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps each snake_case JSON key to its camelCase property. Missing keys take the
 * declared defaults: route becomes an empty string, merchantSelfBindAllowed becomes true, and
 * every other field becomes null. As a result, an absent self-bind flag cannot be told apart from
 * an explicit true.
 */
@Serializable
data class MerchantScanResolveData(
    val route: String = "",
    @SerialName("resource_id") val resourceId: Int? = null,
    @SerialName("resource_name") val resourceName: String? = null,
    @SerialName("order_id") val orderId: Int? = null,
    val occupied: Boolean? = null,

    @SerialName("merchant_id") val merchantId: Int? = null,
    val intent: String? = null,
    @SerialName("coupon_id") val couponId: Int? = null,
    @SerialName("referrer_code") val referrerCode: String? = null,
    val token: String? = null,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("member_code") val memberCode: String? = null,
    @SerialName("customer_id") val customerId: Int? = null,
    @SerialName("customer_name") val customerName: String? = null,
    val phone: String? = null,
    val query: String? = null,
    val message: String? = null,
    @SerialName("guest_id") val guestId: Int? = null,
    @SerialName("redeem_code") val redeemCode: String? = null,
    @SerialName("customer_coupon_id") val customerCouponId: Int? = null,
    @SerialName("coupon_status") val couponStatus: String? = null,
    @SerialName("claim_token") val claimToken: String? = null,
    @SerialName("display_code") val displayCode: String? = null,
    val sn: String? = null,
    val model: String? = null,
    @SerialName("placement_type") val placementType: String? = null,
    val status: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("target_merchant") val targetMerchant: DeviceClaimTargetMerchant? = null,
    @SerialName("merchant_agency_id") val merchantAgencyId: Int? = null,
    @SerialName("merchant_self_bind_allowed") val merchantSelfBindAllowed: Boolean = true,
    @SerialName("bind_via") val bindVia: String? = null,
    val agency: DeviceClaimAgencyContact? = null,
)

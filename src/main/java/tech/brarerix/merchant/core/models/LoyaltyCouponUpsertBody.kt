/*
 * Holds optional coupon fields for kotlinx serialization; the multi-word properties map to
 * snake_case JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a caller can fill in only the fields it has.
 */
@Serializable
data class LoyaltyCouponUpsertBody(
    val name: String? = null,
    @SerialName("name_zh") val nameZh: String? = null,
    @SerialName("discount_type") val discountType: String? = null,
    @SerialName("discount_value") val discountValue: Double? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
)

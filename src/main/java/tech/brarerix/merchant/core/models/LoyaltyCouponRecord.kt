/*
 * Serializable coupon record that maps snake_case JSON keys to Kotlin properties; every field has
 * a default, so sparse payloads still decode.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 一张优惠券记录；displayName 以中文名优先。
 */
@Serializable
data class LoyaltyCouponRecord(
    val id: Int = 0,
    val name: String? = null,
    @SerialName("name_zh") val nameZh: String? = null,
    val code: String? = null,
    @SerialName("discount_type") val discountType: String? = null,
    @SerialName("discount_value") val discountValue: Double? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    val status: String? = null,
) {
    /**
     * Falls back from nameZh to name, then to code, then to "#" plus id, so id 7 with all three
     * null gives "#7"; the trim applies to whichever value is chosen.
     */
    val displayName: String get() = (nameZh ?: name ?: code ?: "#$id").trim()
}

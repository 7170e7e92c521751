package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 商家存码推广运营 (Merchant Store QR)。
 * 创建存码请求体。
 */
@Serializable
data class StoreQrCreateBody(
    /** 跳转意图，可选。 */
    val intent: String? = null,
    /** 二维码宽度，默认 430。 */
    val width: Int? = 430,
    /** 绑定的优惠券 ID，可选。 */
    @SerialName("coupon_id") val couponId: Int? = null,
)

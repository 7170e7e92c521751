package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 商家存码推广运营 (Merchant Store QR) — 访问/转化数。
 */
@Serializable
data class StoreQrAnalytics(
    @SerialName("visit_count") val visitCount: Int = 0,
    @SerialName("convert_count") val convertCount: Int = 0,
    val days: Int = 0,
)

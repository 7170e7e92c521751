package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 交易请求模型
 */
@Serializable
data class TrafficPayRequest(
    @SerialName("trade_type") val tradeType: String = "native", // 默认为 native
    val action: String? = null,
    @SerialName("order_no") val orderNo: String? = null
)

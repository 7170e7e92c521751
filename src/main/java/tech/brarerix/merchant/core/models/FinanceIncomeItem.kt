/*
 * Holds one merchant income record decoded from JSON by kotlinx.serialization. Each property has a
 * default, so a missing key yields zero, an empty string or null instead of a decoding failure.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps each snake_case key to its camelCase property.
 */
@Serializable
data class FinanceIncomeItem(
    val id: Int = 0,
    @SerialName("order_no") val orderNo: String? = null,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("service_name") val serviceName: String? = null,
    @SerialName("resource_name") val resourceName: String? = null,
    @SerialName("total_amount") val totalAmount: Double = 0.0,
    @SerialName("merchant_amount") val merchantAmount: Double = 0.0,
    @SerialName("commission_amount") val commissionAmount: Double = 0.0,
    @SerialName("payment_status") val paymentStatus: String = "",
    @SerialName("payment_status_display") val paymentStatusDisplay: String = "",
    val status: String = "",
    @SerialName("status_display") val statusDisplay: String = "",
    @SerialName("funds_settlement") val fundsSettlement: String? = null,
    @SerialName("funds_settlement_display") val fundsSettlementDisplay: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
) {
    /**
     * Uses orderNo first, then orderNumber, then an empty string, so orderNo null and orderNumber
     * "A1" give "A1". With no backing field, it is not serialized.
     */
    val displayOrderNo: String get() = orderNo ?: orderNumber ?: ""
}

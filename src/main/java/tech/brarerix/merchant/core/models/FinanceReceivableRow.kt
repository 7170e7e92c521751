/*
 * Holds one receivable record as a kotlinx.serialization data class, mapping snake_case keys onto
 * its camelCase properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing a key still decodes: id becomes 0, balanceDue
 * 0.0, isOverdue false, and the nullable fields null.
 */
@Serializable
data class FinanceReceivableRow(
    val id: Int = 0,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("customer_name") val customerName: String? = null,
    @SerialName("resource_name") val resourceName: String? = null,
    @SerialName("service_name") val serviceName: String? = null,
    @SerialName("balance_due") val balanceDue: Double = 0.0,
    @SerialName("paid_amount") val paidAmount: Double? = null,
    @SerialName("contract_total") val contractTotal: Double? = null,
    @SerialName("is_overdue") val isOverdue: Boolean = false,
    @SerialName("days_overdue") val daysOverdue: Int? = null,
    @SerialName("has_open_ar") val hasOpenAr: Boolean? = null,
)

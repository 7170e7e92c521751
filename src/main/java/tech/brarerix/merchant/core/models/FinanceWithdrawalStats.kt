/*
 * Carries earnings and withdrawal counts decoded from JSON, with snake_case keys mapped to
 * camelCase properties.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Zero defaults let a payload that omits any key still decode.
 */
@Serializable
data class FinanceWithdrawalStats(
    @SerialName("gross_earnings") val grossEarnings: Double = 0.0,
    @SerialName("sub_mch_earnings") val subMchEarnings: Double = 0.0,
    @SerialName("pending_withdrawal_count") val pendingWithdrawalCount: Int = 0,
    @SerialName("income_count") val incomeCount: Int = 0,
    @SerialName("withdrawal_count") val withdrawalCount: Int = 0
)

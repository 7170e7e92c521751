/*
 * Holds a merchant's finance summary decoded from snake_case JSON: balances, stats, optional
 * settlement details, income items and withdrawal records.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the JSON decodes to zero, an empty list,
 * fresh stats or a null settlement rather than failing.
 */
@Serializable
data class FinanceWithdrawalPayload(
    @SerialName("available_amount") val availableAmount: Double = 0.0,
    @SerialName("total_earnings") val totalEarnings: Double = 0.0,
    @SerialName("withdrawn_amount") val withdrawnAmount: Double = 0.0,
    @SerialName("refunded_amount") val refundedAmount: Double = 0.0,
    val stats: FinanceWithdrawalStats = FinanceWithdrawalStats(),
    @SerialName("settlement_info") val settlementInfo: SettlementInfo? = null,
    @SerialName("income_items") val incomeItems: List<FinanceIncomeItem> = emptyList(),
    val withdrawals: List<MerchantWithdrawalRecord> = emptyList()
)

/*
 * Carries a merchant reconciliation result as a kotlinx-serializable value whose fields all have
 * defaults, so decoding tolerates missing keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Variance and isBalanced are stored as given, not computed from the two totals; isBalanced
 * defaults to false.
 */
@Serializable
data class MerchantReconciliationPayload(
    @SerialName("order_ledger_total") val orderLedgerTotal: Double = 0.0,
    @SerialName("collection_event_total") val collectionEventTotal: Double = 0.0,
    val variance: Double = 0.0,
    @SerialName("is_balanced") val isBalanced: Boolean = false,
    @SerialName("unexplained_variance") val unexplainedVariance: Double? = null,
    @SerialName("responsibility_note") val responsibilityNote: String? = null,
    @SerialName("platform_settlement") val platformSettlement: PlatformSettlementPayload? = null
)

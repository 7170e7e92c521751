/*
 * Holds, as a serializable value, which actions a merchant may take, with block reasons and money
 * figures, mapped from snake_case JSON keys onto Kotlin properties. A computed getter reduces
 * three optional amounts to the one figure to collect.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys absent from the JSON decode as false or null instead of
 * failing, and a missing can_ flag reads as not allowed. In resolvedCollectDue each !! follows a
 * check that the value exceeds zero, so it cannot throw. For amountDueNow 0.0, collectDueAmount
 * null and balanceDue 25.5, the first two are skipped and 25.5 is returned.
 */
@Serializable
data class MerchantActions(
    @SerialName("can_confirm") val canConfirm: Boolean = false,
    @SerialName("can_complete") val canComplete: Boolean = false,
    @SerialName("can_cancel") val canCancel: Boolean = false,
    @SerialName("can_mark_arrived") val canMarkArrived: Boolean = false,
    @SerialName("can_complete_with_credit") val canCompleteWithCredit: Boolean = false,
    @SerialName("can_early_complete") val canEarlyComplete: Boolean = false,
    @SerialName("can_process_refund") val canProcessRefund: Boolean = false,
    @SerialName("can_process_reschedule") val canProcessReschedule: Boolean = false,
    @SerialName("can_record_offline_payment") val canRecordOfflinePayment: Boolean = false,
    @SerialName("can_frontdesk_wechat_pay") val canFrontdeskWechatPay: Boolean = false,
    @SerialName("collect_due_amount") val collectDueAmount: Double? = null,
    @SerialName("complete_requires_offline_balance") val completeRequiresOfflineBalance: Boolean = false,
    @SerialName("cancel_requires_refund") val cancelRequiresRefund: Boolean = false,
    @SerialName("confirm_block_reason") val confirmBlockReason: String? = null,
    @SerialName("complete_block_reason") val completeBlockReason: String? = null,
    @SerialName("cancel_block_reason") val cancelBlockReason: String? = null,
    @SerialName("balance_due") val balanceDue: Double? = null,
    @SerialName("contract_total") val contractTotal: Double? = null,
    @SerialName("amount_due_now") val amountDueNow: Double? = null,
) {
    /**
     * Amount to collect: the first positive value of amount_due_now, collect_due_amount
     * and balance_due, in that order; 0 when none is positive.
     */
    val resolvedCollectDue: Double
        get() = when {
            (amountDueNow ?: 0.0) > 0.0 -> amountDueNow!!
            (collectDueAmount ?: 0.0) > 0.0 -> collectDueAmount!!
            (balanceDue ?: 0.0) > 0.0 -> balanceDue!!
            else -> 0.0
        }
}

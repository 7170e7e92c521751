/*
 * Carries settlement bank-account and ID-card details as a kotlinx-serializable record keyed by
 * snake_case JSON names; every field has a default, so absent keys decode to empty strings or
 * false.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Raw and masked numbers are independent fields, so nothing here derives one from the other.
 */
@Serializable
data class SettlementInfo(
    @SerialName("bank_name") val bankName: String = "",
    @SerialName("account_holder") val accountHolder: String = "",
    @SerialName("account_number") val accountNumber: String = "",
    @SerialName("account_number_masked") val accountNumberMasked: String = "",
    @SerialName("id_card_number") val idCardNumber: String = "",
    @SerialName("id_card_number_masked") val idCardNumberMasked: String = "",
    @SerialName("has_completed") val hasCompleted: Boolean = false,
    @SerialName("can_edit") val canEdit: Boolean = false,
)

/*
 * Serializable request body for a withdrawal: a required amount plus optional bank details, sent
 * under snake_case JSON keys.
 */
package tech.brarerix.merchant.core.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Bank fields default to null, so only amount is required; kotlinx.serialization omits defaulted
 * nulls unless the Json instance sets encodeDefaults.
 */
@Serializable
data class WithdrawalSubmitBody(
    val amount: Double,
    @SerialName("bank_name") val bankName: String? = null,
    @SerialName("account_holder") val accountHolder: String? = null,
    @SerialName("account_number") val accountNumber: String? = null,
    @SerialName("id_card_number") val idCardNumber: String? = null,
    @SerialName("bank_branch") val bankBranch: String? = null,
)
